/*
 * Shared base for password forms. A finish action in the toolbar menu runs valide and, only when
 * it passes, calls the subclass's submit.
 */
package com.quadavan.hiyd.personal;

import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.quadavan.hiyd.R;
import com.quadavan.hiyd.common.activity.ToolbarBaseActivity;

public abstract class ModifyPwdBaseActivity extends ToolbarBaseActivity {

    EditText new1;
    EditText new2;

    @Override
    protected int getToolbarInflateMenu() {
        return R.menu.menu_finish;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_finish) {
            // The finish item is consumed even when validation fails, so it never reaches the
            // parent handler.
            if (valide()) {
                submit();
            }
            return true;
        }
        return super.onMenuItemClick(item);
    }

    protected abstract void submit();

    /**
     * Checks new1, then new2, for emptiness, then that they match exactly. The first failure marks
     * and focuses its field and stops; for example, "abc" and "abd" flag new2.
     */
    protected boolean valide() {
        String new1Text = new1.getText().toString();
        String new2Text = new2.getText().toString();

        if (TextUtils.isEmpty(new1Text)) {
            this.new1.setError(this.new1.getHint());
            this.new1.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(new2Text)) {
            this.new2.setError(this.new2.getHint());
            this.new2.requestFocus();
            return false;
        }

        if (!new1Text.equals(new2Text)) {
            this.new2.setError("再次输入的密码不一样");
            this.new2.requestFocus();
            return false;
        }
        return true;
    }
}
