/*
 * Edits one text value: the screen opens with the "edit_title" title and the "edit_old" text. The
 * save button returns the field's text as "edit_result" with RESULT_OK.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edittext)
public class EditTextActivity  extends BaseActivity {

    @ViewInject(R.id.edittext)
    EditText editField;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        setupTitleBarWithRightText(true, intent.getStringExtra("edit_title"), getString(R.string.save));
        // The old value is filled in only when it is non-empty, so the field otherwise starts
        // blank.
        if (!TextUtils.isEmpty(intent.getStringExtra("edit_old"))) editField.setText(intent.getStringExtra("edit_old"));
    }


    @Event(R.id.right_tv)
    private void onRightClick(View view){
        Intent intent = new Intent();
        intent.putExtra("edit_result", editField.getText().toString());
        // Saving always returns the text, even when it is empty. Leaving without saving returns no
        // result.
        setResult(RESULT_OK, intent);
        finish();
    }


}
