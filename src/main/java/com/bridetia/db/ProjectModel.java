/*
 * Saves a project as a Sugar ORM row with three String columns: its name, its objects and its
 * preview. Each is kept exactly as set.
 */
package com.bridetia.db;

import com.orm.SugarRecord;

public class ProjectModel extends SugarRecord {

    private String projectName;
    private String projectObjects;
    private String projectPreview;

    /**
     * Sugar fills loaded rows through this no-argument constructor.
     */
    public ProjectModel() {
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectObjects() {
        return projectObjects;
    }

    public void setProjectObjects(String projectObjects) {
        this.projectObjects = projectObjects;
    }

    public String getProjectPreview() {
        return projectPreview;
    }

    public void setProjectPreview(String projectPreview) {
        this.projectPreview = projectPreview;
    }
}
