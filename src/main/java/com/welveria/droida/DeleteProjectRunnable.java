/*
 * Deletes the recent project at the index chosen in the list dialog. The path is looked up in
 * recentProjects only when the task runs.
 */
package com.welveria.droida;

class DeleteProjectRunnable implements Runnable {
    final ProjectSelectListener parent;
    private final int index;
    DeleteProjectRunnable(ProjectSelectListener parent, int index) { this.parent = parent; this.index = index; }
    public void run() { parent.main.deleteProject((String) parent.main.recentProjects.get(index)); }
}
