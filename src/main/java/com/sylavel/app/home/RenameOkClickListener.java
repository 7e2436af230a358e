package com.sylavel.app.home;

import android.text.TextUtils;
import android.view.View;

import com.sylavel.app.dialog.InputDialog;

final class RenameOkClickListener implements View.OnClickListener {
	final RenameFolderController controller;
	private final InputDialog inputDialog;
	
	RenameOkClickListener(RenameFolderController controller, InputDialog inputDialog) {
		this.controller = controller;
		this.inputDialog = inputDialog;
	}

	public final void onClick(View arg0) {
		String summary = inputDialog.getEditText().getText().toString();
		// An empty name leaves the title unchanged but still resets and dismisses.
		if ( !TextUtils.isEmpty(summary) ) {
			if ( controller.mode == 2 ) {
				// Re-fetched from itemMap by id, so the new title lands on the mapped instance
				// that is then saved.
				controller.launcher.folderItem = MLauncher.itemMap.get(controller.launcher.folderItem.id);
				
				controller.launcher.folderItem.title = summary;
				
				MLauncherModel.saveItem(controller.launcher, controller.launcher.folderItem);
				
				// While the workspace is loading, a rebind picks up the new title instead of a
				// view being patched.
				if ( controller.launcher.workspaceLoading ) {
					controller.launcher.loader.bindWorkspace(controller.launcher, false);
				} else {
					View view = controller.launcher.scroller.findViewFor(controller.launcher.folderItem);
					if ( view != null ) {
						if ( view instanceof ShakeUserFolderIcon ) {
							((ShakeUserFolderIcon) view).setTitle(summary);
						} else if ( view instanceof ShakeLiveFolderIcon ) {
							((ShakeLiveFolderIcon) view).setTitle(summary);
						}
						
						controller.launcher.getWorkspace().requestLayout();
					} else {
						// No view is shown for the folder, so move to the default screen and
						// rebind.
						controller.launcher.moveToDefaultScreen();
						controller.launcher.loader.bindWorkspace(controller.launcher, false);
					}
				}
			} else if ( controller.mode == 8 ) {
				controller.launcher.liveFolderIcon.setTitle(summary);
			} else {
				controller.launcher.folderInfo.title = summary;
				((FolderIcon) controller.launcher.workspace.findViewFor(controller.launcher.folderInfo)).setTitle(summary);
			}
		}
		
		// dismissAndReset clears folderItem and liveFolderIcon, so every use above must come
		// first.
		controller.dismissAndReset();
		inputDialog.dismiss();
	}
}
