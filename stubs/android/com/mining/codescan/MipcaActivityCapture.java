// Stand-in for the QR code scanner (a camera): a plain screen where the scanned text is typed;
// 确定 hands it on as OrderListDetailsActivity's url.
package com.mining.codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalsatra.wash.list.OrderListDetailsActivity;

public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText text = new EditText(this);
		text.setHint("扫描内容");
		Button ok = new Button(this);
		ok.setText("确定");
		layout.addView(text);
		layout.addView(ok);
		setContentView(layout);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MipcaActivityCapture.this, OrderListDetailsActivity.class);
				intent.putExtra("url", text.getText().toString());
				startActivity(intent);
				finish();
			}
		});
	}
}
