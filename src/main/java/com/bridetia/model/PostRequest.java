/*
 * An empty class with no fields or methods; its instances carry no data.
 */
package com.bridetia.model;

public class PostRequest {
}
