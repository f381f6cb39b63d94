/*
 * Handles a dialog button press by trying to open a group from its number. If that fails, it
 * copies the number to the clipboard and shows a long toast. Either way it then ends the process.
 * The number comes from the groupInfo field of the App instance given at construction.
 */
package com.Pelrovex;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.widget.Toast;
import com.group.GroupInfo;
import com.group.QqGroupOpener;

class CopyGroupClickListener
        implements DialogInterface.OnClickListener {
    final App app;

    CopyGroupClickListener(App app) {
        this.app = app;
    }

    // Tries to open the QQ group; on failure copies the group number and tells the user, then quits.
    @Override
    public void onClick(DialogInterface dialog, int i) {
        App app = this.app;
        GroupInfo groupInfo = app.groupInfo;
        String groupNumber = groupInfo.getGroupNumber();
        Activity activity = App.getActivity();
        boolean opened = QqGroupOpener.tryOpenGroup(groupNumber, activity);
        if (!opened) {
            App clipboardOwner = this.app;
            // "clipboard" is the value of Context.CLIPBOARD_SERVICE, so the cast to
            // ClipboardManager matches what that key returns.
            ClipboardManager clipboardManager = (ClipboardManager) clipboardOwner.getSystemService("clipboard");
            App numberOwner = this.app;
            GroupInfo copiedGroupInfo = numberOwner.groupInfo;
            String copiedNumber = copiedGroupInfo.getGroupNumber();
            clipboardManager.setText(copiedNumber);
            Activity toastActivity = App.getActivity();
            String message = "\u6253\u5f00\u5931\u8d25,\u5df2\u81ea\u52a8\u590d\u5236\u7fa4\u53f7\uff0c\u8bf7\u6253\u5f00QQ\u641c\u7d22\u8fdb\u7fa4\u4e0b\u8f7d\u65b0\u7248\u672c";
            Toast toast = Toast.makeText(toastActivity, message,
                    1);
            toast.show();
        }
        // Runs on both the success and the failure path, so the app always exits after this button
        // is pressed.
        System.exit(0);
    }
}
