/*
 * Has no fields or methods, so an instance carries no data.
 */
package com.bridetia.model;

public class GenericResponse {
}
