/*
 * Routes a view click to a static handler chosen by kind: 0, 1 and 2 go to LoginActivity's login,
 * website and contact handlers, and every other value goes to BlankActivity's view handler.
 */
package dravero.osc.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 统一处理 Activity 中 View 点击事件分发
 * 根据 kind 类型调用对应的业务方法
 */
public final class ActivityViewClickListener implements View.OnClickListener {
    public final int kind;
    public final AppCompatActivity activity;

    public ActivityViewClickListener(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            // Kinds 0 to 2 cast to LoginActivity and the default casts to BlankActivity, so the
            // activity passed in must match the kind or the cast throws ClassCastException.
            case 0:
                LoginActivity.onLoginClick((LoginActivity) activity, view);
                return;
            case 1:
                LoginActivity.onWebsiteClick((LoginActivity) activity, view);
                return;
            case 2:
                LoginActivity.onContactClick((LoginActivity) activity, view);
                return;
            default:
                BlankActivity.onViewClick((BlankActivity) activity, view);
                return;
        }
    }
}
