package cn.galvavex.mymedbanks.module;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galvavex.mymedbanks.Robo;
import cn.galvavex.mymedbanks.activity.project.ProjectActivity;
import cn.galvavex.mymedbanks.utils.constant.Const;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** What the module tests share: the project home's start of a module (the other packages' tests start theirs with it too), list rows, the pickers and dialogs. */
public final class Module {
    public static final String PROJECT = "肺癌靶向药III期临床研究";

    private Module() {
    }

    /** What ProjectIndexAdapter sends when a module of the project is tapped: its record 1, named as project 1, identity 1. */
    public static Intent of(int projectId, String moduleName) {
        return of(projectId, "1", moduleName, PROJECT, 1);
    }

    /** What ProjectIndexAdapter sends when a module is tapped, with the module's record id ("" if none) and the user's identity. */
    public static Intent of(int projectId, String dataId, String moduleName, String projectName, int userIdentity) {
        return new Intent().putExtra(ProjectActivity.EXTRA_PROJECT_ID, projectId).putExtra(ProjectActivity.EXTRA_DATA_ID, dataId)
                .putExtra(ProjectActivity.EXTRA_MODULE_NAME, moduleName).putExtra(ProjectActivity.EXTRA_PROJECT_NAME, projectName)
                .putExtra("module__", 2).putExtra(ProjectActivity.EXTRA_USER_IDENTITY, userIdentity)
                .putExtra(ProjectActivity.EXTRA_EDITABLE, 1).putExtra(Const.jumpKey, true);
    }

    /** The row at the adapter position as the list shows it, once the list has laid it out. */
    static View row(AdapterView<?> list, int position) {
        View[] row = new View[1];
        Robo.idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            list.layout(0, 0, 1080, Math.max(list.getMeasuredHeight(), 1920));
            int index = position + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0)
                    - list.getFirstVisiblePosition();
            return (row[0] = list.getChildAt(index)) != null;
        });
        return row[0];
    }

    /** Taps the view of that id in the dialog shown last (the app's own dialogs). */
    static void tapInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    /** Checks the item of the picker shown last (waiting for it) and confirms it. */
    static void pick(int position) {
        Robo.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() > position);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().setItemChecked(position, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through the looper
    }

    /** Confirms the date picker shown last on the day it shows (today). */
    static void pickDate() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
