/*
 * Shows one photo and uploads it for certification. InitView picks the image from
 * Config.theViewFlag: "shot" and "modify" take a mutable copy of the other screen's bitmap and
 * also save it as a new archived record, while any other value is decoded as a file path.
 * commitPhoto sends the compressed image on a NetThread, and commitHandler records the result in
 * Config.currentPhotoBean and the database before opening InspectPayUI. Config.isUpload keeps the
 * same photo from being sent twice.
 */
package com.privevel.ptcd;

import Decoder.BASE64Encoder;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.privevel.ptcd.Data.CommitBean;
import com.privevel.ptcd.DataBase.MyDbAdapter;
import com.privevel.ptcd.Util.Config;
import com.privevel.ptcd.Util.DialogUtil;
import com.privevel.ptcd.Util.ExitApplication;
import com.privevel.ptcd.Util.MD5;
import com.privevel.ptcd.Util.ShareUtil;
import com.privevel.ptcd.Util.Tool;
import com.privevel.ptcd.net.NetThread;
import com.privevel.ptcd.parser.CommitParser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CommitUI extends Activity implements View.OnClickListener{
	private Context context;
	private ImageView iv;
	private Button backBtn, upLoadBtn;
	private Bitmap tempBitmap;
	private String thePath;
	private MyDbAdapter dbAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commit);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		// Cleared on every open so each shown photo can be uploaded once; set again after a
		// successful upload.
		Config.isUpload = false;// 每个界面显示一张新的或存档的相片
		InitView();
	}
	
	private void InitView(){
		iv = (ImageView) findViewById(R.id.commit_photo);
		backBtn = (Button) findViewById(R.id.commit_backBtn);
		upLoadBtn = (Button) findViewById(R.id.commit_uploadBtn);
		dbAdapter = new MyDbAdapter(context);
		// Config.photoType is copied onto the shared bean first, so commitPhoto's "自定义" check sees
		// the current type.
		Config.currentPhotoBean.setType(Config.photoType);
		
		if (Config.theViewFlag.equals("shot")) {
			// A mutable ARGB_8888 copy, so this screen draws from its own bitmap rather than
			// ShotUI.mShotBitmap.
			tempBitmap = ShotUI.mShotBitmap.copy(
					Bitmap.Config.ARGB_8888, true);
			SaveAction();
		} else if (Config.theViewFlag.equals("modify")) {
			tempBitmap = ModifyUI.mModifyBitmap.copy(
					Bitmap.Config.ARGB_8888, true);
			SaveAction();
		} else {
			// Here theViewFlag holds a file path, as AlbumItemUI sets it for archived photos.
			Bitmap bm = BitmapFactory.decodeFile(Config.theViewFlag);
			tempBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
		}
		iv.setImageBitmap(tempBitmap);
		backBtn.setOnClickListener(this);
		upLoadBtn.setOnClickListener(this);
	}
	
	Handler commitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
            case 69920:
            	DialogUtil.CloseProgressDialog();
                CommitBean commit = (CommitBean)msg.obj;
                // The code arrives as a string and is parsed; only 0 counts as success, any other
                // value shows err_msg.
                int code=Integer.parseInt(commit.getCode());
                if (code == 0) {
                	// All fields are set before updateInfo, so the stored row carries the server's
                	// image number, the "待认证" status and both timestamps.
                	Config.isUpload = true;
                	Config.currentPhotoBean.setImage_number(commit.getImage_number());
                	Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
                	Config.currentPhotoBean.setStatus("待认证");
                	Config.currentPhotoBean.setInspectTime(Tool.getDetailTime());
                	dbAdapter.updateInfo(Config.currentPhotoBean);
                	// The inspection service is started only after the row is persisted, then
                	// InspectPayUI is opened.
                	Tool.StartInspectService(context);
                	Tool.TurnActivity(context, InspectPayUI.class);
                } else {
                	DialogUtil.showDialog(context, commit.getErr_msg(), "1");
                }
                break;
            // Shown as a network error; isUpload stays false, so the upload can be retried.
            case 12:
            	DialogUtil.CloseProgressDialog();
            	DialogUtil.showDialog(context, "网络异常", "1");
                break;
            }
        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_backBtn:
			finish();
			break;
		case R.id.commit_uploadBtn:
			commitPhoto();
			break;
		}
	}
	
	private void commitPhoto(){
		// Photos of type "自定义" are never uploaded; this check comes before the isUpload check.
		if(Config.currentPhotoBean.getType().equals("自定义")){
			Toast.makeText(context,
					"自定义图片无法上传认证",
					Toast.LENGTH_SHORT).show();
		}else{
			if (Config.isUpload) {
				Toast.makeText(context,
						"该图片已经上传过",
						Toast.LENGTH_SHORT).show();
			} else {
				DialogUtil.ShowProgressDialog(context, "提交相片");
				String datatime = Tool.getCurrentTime();
				String mysub = "YOUR_APP_KEY"
						+ "YOUR_APP_SECRET" + datatime;
				// Same token scheme as the login request: MD5 of the two fixed strings plus the
				// timestamp, with the timestamp sent alongside.
				String mymd5 = MD5.getMD5(mysub.getBytes());
				ShareUtil share = new ShareUtil(context);
				String path = "http://203.0.113.10:8083/api/ImgUpload";
				Map<String, String> params = new HashMap<String, String>();
				params.put("app_key", "YOUR_APP_KEY");
				params.put("token", mymd5);
				params.put("timestamp", datatime);
				params.put("id_name", share.getLoginName());
				params.put("id_number", getDeviceID());
				// The bitmap is compressed through Tool.compress with 25, and the bytes are
				// Base64-encoded into the photo_base64 field.
				byte[] ImageBytes = Tool.compress(tempBitmap, 25);
				BASE64Encoder encode = new BASE64Encoder();
				String base64 = encode.encode(ImageBytes);
				params.put("photo_base64", base64);
				// 开启Parser线程，获取解析过的Msg。
				CommitParser commitParser = new CommitParser();
				NetThread netThread = new NetThread(context, commitHandler,
						69920, path, 69920, commitParser, params);
				netThread.start();
			}
		}
	}
	
	private void savePhoto(final String photoName){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a background thread, so SaveAction goes on to write the database row
				// without waiting for the file.
				Tool.saveBitmap(tempBitmap, Config.savepath,photoName);
			}
		}).start();
	}
	
	private void SaveAction() {
		// The name is "p" plus the current time: a time T gives name "pT", file "pT.jpg" and path
		// Config.savepath + "pT.jpg", so savepath must end with a separator.
		String name = "p" + Tool.getCurrentTime();
		String photoName = name + ".jpg";
		savePhoto(photoName);
		Config.currentPhotoBean.setName(name);
		Config.currentPhotoBean.setPath(Config.savepath + photoName);
		Config.currentPhotoBean.setCreateTime(Tool.getDetailTime());
		Config.currentPhotoBean.setUpdateTime(Tool.getDetailTime());
		// New photos start as "存档", which AlbumItemUI maps back to this screen.
		Config.currentPhotoBean.setStatus("存档");
		dbAdapter.addInfo(Config.currentPhotoBean);
	}
	
	private String getDeviceID() {
		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Concatenating with "" turns a null from the telephony manager into the string "null", so
		// hashCode never sees null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		// The androidId hash fills the high 64 bits; the low 64 bits combine the device-id hash
		// shifted left by 32 with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice
				.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
		return deviceId;
	}
	
	private Bitmap decodeResource(Resources resources, int id) {
		TypedValue value = new TypedValue();
		resources.openRawResource(id, value);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inTargetDensity is set to the resource's own density, so the decoded bitmap keeps its
		// stored pixel size instead of being scaled to the screen.
		opts.inTargetDensity = value.density;
		return BitmapFactory.decodeResource(resources, id, opts);
	}
}
