/*
 * A dialog in the security_dialog style that shows the addiction notice text from SdkTextProvider
 * and dismisses itself when its back icon is tapped.
 */
package com.beltevik.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.support.SdkTextProvider;

public class ChildDialog extends Dialog {

	public ChildDialog(Context context) {
		super(context, R.style.security_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ilong_dialog_child);
		
		initView();
	}
	
	/**
	 * Runs after setContentView, because findViewById only finds these views once the layout has
	 * been inflated.
	 */
	private void initView(){
		findViewById(R.id.ly_notice_dialog_back_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChildDialog.this.dismiss();
			}
			
		});
		TextView contentTv = findViewById(R.id.ly_notice_dialog_content_tv);
		contentTv.setText(SdkTextProvider.getAddictionNoticeText());
	}

}
