/*
 * Registers a new user account with the server. onCreate shows a progress dialog and fetches the
 * company list on a worker thread; mHandler then fills the company spinner, and the chosen entry
 * sets company_id. The register button checks each field in turn, stopping at the first failure
 * with a toast and focus on that field, then sends a User on another worker thread and handles the
 * reply code on the UI thread. onActivityResult and startPhotoZoom pass camera or gallery results
 * into a square crop request.
 */
package org.valleLor.client.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.valleLor.client.common.BridgeException;
import org.valleLor.client.main.R;
import org.valleLor.client.main.datas.BaseActivity;
import org.valleLor.client.main.datas.ExitClass;
import org.valleLor.client.main.model.BridgeClient;
import org.valleLor.client.main.utils.DialogUtils;
import org.valleLor.server.common.CompanyBean;
import org.valleLor.server.common.User;

/**
 * 功能：用户注册
 * 
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity {
	private EditText accountsEditText;
	private EditText passwordEditText;
	private EditText confirmpasswordEditText;
	private EditText addressEditText;
	private EditText telephoneEditText;
	private EditText ageEditText;
	private RadioGroup sex;
	/**
	 * Created in onCreate before queryAllCompany starts; both worker threads use this same
	 * instance.
	 */
	private BridgeClient bridgeClient;
	private Button registerButton;
	private Button huiyuanregister_btn_back;
	private Spinner spinner_City;  
    /**
     * Stays 0 until the spinner reports a selection; this value is sent as the user's company id.
     */
    private int company_id;
    /**
     * Company names shown by the spinner, built in the same order as companyBeanList so one
     * position indexes both.
     */
    private List<String> list;
    /**
     * Starts empty and is replaced on the worker thread by the server's result, which may be null.
     */
    private List<CompanyBean> companyBeanList;
    private ArrayAdapter<String> adapter;
    
    /**
     * Request codes compared in onActivityResult; NONE, being 0, equals Activity.RESULT_CANCELED,
     * so a cancelled result returns at once.
     */
    public static final int DIALOG_SETTING_TIME = 4;
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;
    public static final int PHOTOZOOM = 2;
    public static final int PHOTORESOULT = 3;
	/**
	 * Built during construction on the main thread, so handleMessage runs there. what 2 reports a
	 * network error; what 3 reports the company load, where arg1 0 means the server returned null.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				DialogUtils.closeProgressDialog();
				Toast.makeText(RegisterActivity.this, "您的网络不稳定，请稍后重试!",
						Toast.LENGTH_SHORT).show();
				break;
			case 3: {
				DialogUtils.closeProgressDialog();
				int flag = msg.arg1;
				if (flag == 0) {
					Toast.makeText(RegisterActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// For example, three companies from the server give three names in the same order,
				// so spinner position 1 maps to companyBeanList.get(1).
				for (int i = 0; i < companyBeanList.size(); i++) {
					list.add(companyBeanList.get(i).getCompanyname());
				}
				// 适配器
				  adapter = new ArrayAdapter<String>(RegisterActivity.this, android.R.layout.simple_spinner_item, list);
				// 设置样式
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 加载适配器
				spinner_City.setAdapter(adapter);
				 // setOnItemSelectedListener代表选项被改变的时候
				spinner_City.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView parent, View view,
							int position, long id) {

						if (companyBeanList != null) {
							// Works because list was filled from companyBeanList in the same
							// order.
							company_id = companyBeanList.get(position).getId();
						}
						parent.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView parent) {
						parent.setVisibility(View.VISIBLE);
					}
				});
				spinner_City.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						v.setVisibility(View.VISIBLE);
					}
				});
				adapter.notifyDataSetChanged();
				break;
			}
			}
		}
	};
	
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		ExitClass.getInstance().addActivity(this);
        mActivity = this;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vallelor_register);
		mContext = this;
		bridgeClient= new BridgeClient();
		companyBeanList = new ArrayList<CompanyBean>();
		// The handler's message 3 can only be handled after onCreate returns on the main thread,
		// and by then list below has been created.
		queryAllCompany();
		list = new ArrayList<String>();
		initDatas();
	}
	
	private void initDatas() {
		accountsEditText = (EditText) findViewById(R.id.accounts);
		passwordEditText = (EditText) findViewById(R.id.password);
		confirmpasswordEditText = (EditText) findViewById(R.id.confirmpassword);
	     // Initialized here, before the handler can fill it with the company adapter.
	     spinner_City = (Spinner) findViewById(R.id.spinner_City);
		addressEditText = (EditText) findViewById(R.id.address);
		telephoneEditText = (EditText) findViewById(R.id.telephone);
		ageEditText = (EditText) findViewById(R.id.ageText);	
		sex=(RadioGroup)findViewById(R.id.sexRegister);
		registerButton=(Button)findViewById(R.id.registerButton);
		registerButton.setOnClickListener(this);
		 huiyuanregister_btn_back = (Button) this
					.findViewById(R.id.huiyuanregister_btn_back);
			huiyuanregister_btn_back.setOnClickListener(this);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.huiyuanregister_btn_back:
			this.finish();
			break;
		case R.id.registerButton:
			getRegisterBtnListener();
			break;
		default:
			break;
		}
	}
	
	private void getRegisterBtnListener() {
		String accountsStr = accountsEditText.getText().toString().trim();
		String passwordStr = passwordEditText.getText().toString().trim();
		String confirmpasswordStr = confirmpasswordEditText.getText().toString()
				.trim();
		String addressStr = addressEditText.getText().toString().trim();
		String telephoneStr = telephoneEditText.getText().toString().trim();
		String ageStr = ageEditText.getText().toString().trim();
		// The sex value sent is the tag of whichever radio button is checked.
		String sexStr = ((RadioButton) RegisterActivity.this
				.findViewById(sex.getCheckedRadioButtonId())).getTag().toString();

		if (TextUtils.isEmpty(accountsStr)) {
			Toast.makeText(this, "用户名不能为空，请重新输入！", Toast.LENGTH_LONG).show();
			accountsEditText.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(passwordStr)
				|| !passwordStr.matches("[0-9a-zA-Z]{6,10}$")) {
			Toast.makeText(this, "密码为空或者输入有误，请重新输入！", Toast.LENGTH_LONG).show();
			passwordEditText.requestFocus();
			return;
		} else {
			int len = passwordStr.length();
			if (!(len >= 6 && len <= 10)) {
				return;
			}
		}

		// The confirmation must match the trimmed password exactly.
		if (TextUtils.isEmpty(confirmpasswordStr)
				|| !passwordStr.equals(confirmpasswordStr)) {
			Toast.makeText(this, "确认密码为空或者输入有误，请重新输入！", Toast.LENGTH_LONG).show();
			confirmpasswordEditText.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(addressStr)) {
			Toast.makeText(this, "地址不能为空，请重新输入！", Toast.LENGTH_LONG).show();
			addressEditText.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(telephoneStr)) {
			Toast.makeText(this, "手机号码不能为空，请重新输入！", Toast.LENGTH_LONG).show();
			telephoneEditText.requestFocus();
			return;
		}

		// An optional "+" and digits prefix, then 1, then 3, 4, 5 or 8, then nine digits:
		// "13812345678" and "+8613812345678" pass, and "12812345678" fails.
		if (!telephoneStr.matches("(\\+\\d+)?1[3458]\\d{9}$")) {
			Toast.makeText(this, "手机号码输入有误，请重新输入！", Toast.LENGTH_LONG).show();
			telephoneEditText.requestFocus();
			return;
		}

		// Up to nine digits only, so parseInt below cannot overflow.
		if (TextUtils.isEmpty(ageStr) || !ageStr.matches("[0-9]{1,9}")) {
			Toast.makeText(this, "年龄输入有误，请重新输入！", Toast.LENGTH_LONG).show();
			ageEditText.requestFocus();
			return;
		} else {
			int age = Integer.parseInt(ageStr);
			// Age must lie between 18 and 60 inclusive, so "17" and "61" are both rejected.
			if (!(age >= 18 && age <= 60)) {
				Toast.makeText(this, "年龄输入有误，请重新输入！", Toast.LENGTH_LONG).show();
				ageEditText.requestFocus();
				return;
			}
		}

		// 则需要和服务器打交道了！
		User user = new User();
		user.setAccount(accountsStr);
		user.setPassword(passwordStr);
		user.setCompanyid(company_id);
		user.setOperation("register");
		// This parse cannot throw, because ageStr passed the digit check above.
		user.setAge(Integer.parseInt(ageStr));
		user.setSex(sexStr);
		user.setMobile(telephoneStr);
		user.setAddress(addressStr);
		user.setType("1");
		// The request runs off the main thread; its reply is handled through runOnUiThread,
		// because the toasts and startActivity have to run on the UI thread.
		new Thread(new Runnable() {
			public void run() {
		String type = null;
		try {
			// This network call runs on a worker thread, as queryAllCompany does.
			type = bridgeClient.sendRegisterInfo(user);
		} catch (BridgeException e) {
			// A failed request posts message 2, which closes any progress dialog and shows a
			// network error toast.
			Message m = new Message();
			m.what = 2;
			mHandler.sendMessage(m);
			return;
		}
		// Copied into a final local so the inner Runnable can read it.
		final String answer = type;
		runOnUiThread(new Runnable() {
			public void run() {
		String type = answer;
		// Reply "1" means success, "2" means failure and closes the screen, and "6" means the
		// account name is taken, so the form stays open; any other reply does nothing.
		if (type.equals("1")) {
			Toast.makeText(RegisterActivity.this, "恭喜您，注册成功", Toast.LENGTH_SHORT).show();
			// Finishes every activity registered with ExitClass, this one included, before the
			// login screen opens.
			ExitClass.getInstance().finishAllActivity();
			Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (type.equals("2")) {
			Toast.makeText(RegisterActivity.this, "对不起,注册失败，请重新注册", Toast.LENGTH_SHORT).show();
			finish();
		} else if (type.equals("6")) {
			Toast.makeText(RegisterActivity.this, "用户名已存在，请重新注册", Toast.LENGTH_SHORT).show();
			accountsEditText.requestFocus();
		}
			}
		});
			}
		}).start();

	}
	private void queryAllCompany() {
		// The dialog is closed by mHandler when either message 2 or message 3 arrives.
		DialogUtils.showProgressDialog(RegisterActivity.this, "数据加载中...");
		new Thread(new Runnable() {
			public void run() {
				CompanyBean companyBean = new CompanyBean();
				companyBean.setType(111);
				try {
					companyBeanList = bridgeClient.queryAllCompany(companyBean);
					Message msg = Message.obtain();
					msg.what = 3;
					// arg1 tells the handler whether a list arrived; 0 makes it show "加载失败"
					// without touching the spinner.
					msg.arg1 = (companyBeanList == null ? 0 : 1);
					mHandler.sendMessage(msg);
				} catch (BridgeException e) {
					Message m = new Message();
					m.what = 2;
					mHandler.sendMessage(m);
				}
			}
		}).start();
	}

	@SuppressLint("SimpleDateFormat")
	public static final String IMAGE_UNSPECIFIED = "image/*";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		if (resultCode == NONE)
			return;
		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
			System.out.println("------------------------" + picture.getPath());
			startPhotoZoom(Uri.fromFile(picture));
		}

		// Gallery results need the returned Intent for their image Uri.
		if (imageReturnIntent == null)
			return;
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(imageReturnIntent.getData());
		}

		// Crop results (PHOTORESOULT) match neither branch and reach only this super call.
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Sends the Uri to a crop activity with a 1:1 aspect ratio and a 135 by 162 output size;
		// return-data asks for the cropped image in the result, which comes back under
		// PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 135);
		intent.putExtra("outputY", 162);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	
}
