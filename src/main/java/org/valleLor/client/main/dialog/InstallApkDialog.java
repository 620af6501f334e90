/*
 * Dialog-style screen shown when a downloaded package is ready. The install button opens the file
 * at the "filePath" extra with the system installer, and either button closes the screen.
 */
package org.valleLor.client.main.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.io.File;

import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.ExitClass;

/**
 * 新版本下载完成后询问是否安装
 */
public class InstallApkDialog extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ExitClass.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instrall_dialog);
		findViewById(R.id.btn_instrall).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_instrall) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(getIntent().getStringExtra("filePath"))),
					"application/vnd.android.package-archive");
			// NEW_TASK lets the installer open in its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		// Runs for both buttons, so cancel simply closes the dialog.
		finish();
	}
}
