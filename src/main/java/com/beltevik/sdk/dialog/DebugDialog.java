/*
 * A dialog warning developers that a non-production setting is active. The warning text depends on
 * the type given to the constructor, and a confirm button cancels the dialog.
 */
package com.beltevik.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrelin.sdk.common.R;

public class DebugDialog extends Dialog{

    private final int type;

    public DebugDialog(Context context, int type) {
        super(context, R.style.security_dialog);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_debug_tip);

        findViewById(R.id.tv_debug_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        TextView view = findViewById(R.id.tv_debug_content);
        // Type 1 warns of the test environment, type 2 of the sandbox environment, and any other
        // value of test mode; each asks for a change before release.
        view.setText(type == 1? "当前为测试环境，上线前请修改为正式环境！！！":
                type == 2? "当前为沙箱环境，上线前请修改为正式环境！！！": "当前为测试模式,上线前请注释或删除相关测试代码!!!");
    }

}
