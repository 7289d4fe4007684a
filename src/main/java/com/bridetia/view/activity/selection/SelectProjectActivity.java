/*
 * Lists saved projects, highest id first, and returns the chosen project's id to the caller under
 * "project". onCreate loads projects with a SQL query on ProjectModel. With no rows it shows the
 * no-project view and sets no adapter. Each row shows the project name and a preview decoded from
 * Base64 and loaded with Glide. A row's delete icon opens a confirm dialog that deletes the
 * record, removes it from projects and notifies the adapter.
 */
package com.bridetia.view.activity.selection;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.bridetia.R;
import com.bridetia.db.ProjectModel;
import com.bridetia.helper.NasimHelper;
import com.bridetia.view.activity.BaseActivity;
import com.bridetia.view.feed.ProjectItemView;

import java.util.List;

public class SelectProjectActivity extends BaseActivity {

    List<ProjectModel> projects;
    RecyclerView projectList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_project);
        trackScreen("SelectProjectActivity");
        // ORDER BY ID DESC puts the highest id first.
        projects = ProjectModel.findWithQuery(ProjectModel.class, "SELECT * FROM PROJECT_MODEL ORDER BY ID DESC");

        // projectList is assigned only when there are projects. showDeleteDialog uses it, which
        // works because only rows, and so a set list, can open that dialog.
        if (projects != null && projects.size() > 0) {
            projectList = (RecyclerView) findViewById(R.id.rv_projects);
            projectList.setLayoutManager(new LinearLayoutManager(this));
            projectList.setAdapter(new ProjectAdapter());
        } else {
            findViewById(R.id.no_project).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * position is fixed when the dialog opens and is used for both the database record and the
     * list index.
     */
    private void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_delete_project);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is deleted first, then the same index is removed from the in-memory
                // list so list and adapter stay in step. notifyItemRemoved shifts the later rows
                // up one place, then a toast is shown.
                projects.get(position).delete();
                projects.remove(position);
                projectList.getAdapter().notifyItemRemoved(position);
                NasimHelper.showToast(SelectProjectActivity.this, "پروژه حذف شد");
                dialog.cancel();
                // Removing the last project shows the empty view.
                if (projects.size() == 0)
                    findViewById(R.id.no_project).setVisibility(View.VISIBLE);
            }
        });
        dialog.show();
    }


    private class ProjectAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return projects.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createProjectHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ProjectViewHolder) holder, position);
        }

        public void bindItem(ProjectViewHolder holder, int position) {
            holder.projectView.getProjectName().setText(projects.get(position).getProjectName());
            // The preview is stored as a Base64 string. The decoded bytes go to Glide, which
            // center-crops them into the preview view.
            Glide.with(SelectProjectActivity.this).load(Base64.decode(projects.get(position).getProjectPreview(), Base64.DEFAULT)).centerCrop().into(holder.projectView.getProjectPreview());
        }

        public ProjectViewHolder createProjectHolder(ViewGroup parent, int viewType) {
            return new ProjectViewHolder(new ProjectItemView(parent.getContext()));
        }

        class ProjectViewHolder extends RecyclerView.ViewHolder {

            ProjectItemView projectView;

            public ProjectViewHolder(ProjectItemView itemv) {
                super(itemv);
                projectView = itemv;
                itemv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Returns the id of the project at the row's current adapter position,
                        // which stays correct after earlier rows have been deleted.
                        intent.putExtra("project", projects.get(getAdapterPosition()).getId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                itemv.getDelete().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete dialog gets the row's current position, not the one it was
                        // bound at.
                        showDeleteDialog(getAdapterPosition());
                    }
                });
            }
        }
    }
}
