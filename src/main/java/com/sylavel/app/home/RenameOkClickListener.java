package com.sylavel.app.home;

import android.text.TextUtils;
import android.view.View;

import com.sylavel.app.dialog.InputDialog;

/**
 * Applies the text typed into the rename dialog to the target chosen by the controller's mode.
 * Mode 2 renames a workspace folder and saves it, mode 8 retitles the selected dock item and
 * reloads its cell, and any other mode renames the all-apps folder being edited. Empty or null
 * text skips renaming but still resets and closes the dialog.
 */
final class RenameOkClickListener implements View.OnClickListener {
	final RenameFolderController controller;
	private final InputDialog inputDialog;
	
	RenameOkClickListener(RenameFolderController controller, InputDialog inputDialog) {
		this.controller = controller;
		this.inputDialog = inputDialog;
	}

	public final void onClick(View arg0) {
		String summary = inputDialog.getEditText().getText().toString();
		if ( !TextUtils.isEmpty(summary) ) {
			if ( controller.mode == 2 ) {
				// Re-fetched from folders by id, so the new title lands on the mapped instance
				// that is then saved.
				controller.launcher.renameFolder = MLauncher.folders.get(controller.launcher.renameFolder.itemId);
				
				controller.launcher.renameFolder.title = summary;
				
				MLauncherModel.saveItem(controller.launcher, controller.launcher.renameFolder);
				
				// When the launcher already needs a refresh, a full reload shows the new title
				// instead of patching one view.
				if ( controller.launcher.needsRefresh ) {
					controller.launcher.model.startLoader(controller.launcher, false);
				} else {
					View view = controller.launcher.workspace.findViewForTag(controller.launcher.renameFolder);
					// No view on the workspace carries this folder as its tag, so the page is
					// scrolled and the model reloaded to display the saved title.
					if ( view != null ) {
						if ( view instanceof ShakeUserFolderIcon ) {
							((ShakeUserFolderIcon) view).setTitle(summary);
						} else if ( view instanceof ShakeLiveFolderIcon ) {
							((ShakeLiveFolderIcon) view).setTitle(summary);
						}
						
						// Views other than the two folder icon types get no title call, only the
						// relayout.
						controller.launcher.getWorkspace().requestLayout();
					} else {
						controller.launcher.workspace.scrollToCurrentPage(false);
						controller.launcher.model.startLoader(controller.launcher, false);
					}
				}
			} else if ( controller.mode == 8 ) {
				controller.launcher.selectedDockItem.setTitle(summary);
				controller.launcher.dockBar.reloadCell(controller.launcher.selectedDockItem);
			} else {
				// The all-apps view tagged with editFolderInfo is cast to FolderIcon, so in this
				// mode that view must exist and be a FolderIcon.
				controller.launcher.editFolderInfo.title = summary;
				((FolderIcon) controller.launcher.allApps.findViewForTag(controller.launcher.editFolderInfo)).setTitle(summary);
			}
		}
		
		// dismissAndReset clears renameFolder and selectedDockItem, so every use above must come
		// first.
		controller.dismissAndReset();
		inputDialog.dismiss();
	}
}
