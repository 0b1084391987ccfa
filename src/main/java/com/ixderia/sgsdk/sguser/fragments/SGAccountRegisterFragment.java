/*
 * Runs an account-name registration screen. Views are looked up by resource name at runtime, and
 * every click goes through one onClick dispatcher. The register button checks the account name,
 * then calls SGSDKManager.registerLogin. On the success code 2000 it fills SGFastLoginBean,
 * reports to the login callback, stores the credentials in a serialized list file and in shared
 * preferences, and shows a dialog whose save choice writes a PNG capture of the window. The fields
 * isShowPwd and isAgreeProtocol hold toggle state that onClick flips on each tap. The activity
 * field, set in onAttach, must be set before any view lookup runs.
 */
package com.ixderia.sgsdk.sguser.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.sgsdk.sgsdk.SGHttpSimpleListener;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sgtool.DialogFactory;
import com.ixderia.sgsdk.sgtool.SGConstant;
import com.ixderia.sgsdk.sgtool.SGLogUtils;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.interfaces.SGLoginCallBack;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SGAccountRegisterFragment extends SGLoginBaseFragment implements View.OnClickListener {
    public static final String TAG = "SGAccountRegisterFragment";
    public static final String SCREEN_SHOT = "screenshot";
    /**
     * Computed once when the class loads, from the external storage root; screenshot creates only
     * the last folder level with mkdir, so the parent must already exist.
     */
    public static final String IMAGE_DIR = Environment.getExternalStorageDirectory()
            + File.separator + "Android截屏"; // 储存位置
    /**
     * Set in onAttach; every resource lookup, toast, dialog and file call in this class goes
     * through it, including the ones inside network and dialog callbacks.
     */
    private Activity activity;
    private LinearLayout mAccountBgLayout; // "账号"布局
    private LinearLayout mPasswordBgLayout; // "密码"布局
    private TextView mExistAccount; // "已有账号"文字
    private TextView mRegisterPhoneTv; // "手机注册"文字
    private EditText mInputAccount; // 输入账号
    private EditText mInputPassword; // 输入密码
    private FrameLayout mShowPwdFl; // 是否显示密码
    private FrameLayout mMoreAccountFl; // 更多账号
    private TextView mAgreeProtocol; // 是否同意协议
    private ImageView agreeProtocol; // 是否同意协议
    private Button mQuickRegisterBtn; // "快速注册"按钮
    /**
     * Holds the copy made by the most recent screenshot call; each capture replaces it.
     */
    private Bitmap saveBitmap;
    /**
     * When true, the next tap on the show-password control masks the field and sets the normal
     * background; when false, the tap shows the text and sets the clicked background. Each tap
     * flips it.
     */
    private Boolean isShowPwd = true;
    private SGLoginCallBack loginCallBack;
    /**
     * Starts true; while false, the quick-register button only shows a toast. Each tap on the
     * agree image flips it.
     */
    private Boolean isAgreeProtocol = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public static SGAccountRegisterFragment newInstance() {
        return new SGAccountRegisterFragment();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Ids are resolved by name against the host package with getIdentifier, so the layout's
        // ids do not have to be in this module's R class.
        mExistAccount = (TextView) view.findViewById(getResources().getIdentifier(
                "sg_exist_acount_back_login", "id", activity.getPackageName()));
        mRegisterPhoneTv = (TextView) view.findViewById(getResources().getIdentifier(
                "sg_register_phone", "id", activity.getPackageName()));
        mInputAccount = (EditText) view.findViewById(getResources().getIdentifier(
                "sg_input_account", "id", activity.getPackageName()));
        mInputPassword = (EditText) view.findViewById(getResources().getIdentifier(
                "sg_input_password", "id", activity.getPackageName()));
        agreeProtocol = (ImageView) view.findViewById(getResources().getIdentifier(
                "sg_agree_protocol", "id", activity.getPackageName()));
        mQuickRegisterBtn = (Button) view.findViewById(getResources().getIdentifier(
                "sg_quick_register", "id", activity.getPackageName()));
        mMoreAccountFl = (FrameLayout) view.findViewById(getResources().getIdentifier(
                "sg_login_more_account", "id", activity.getPackageName()));
        mShowPwdFl = (FrameLayout) view.findViewById(getResources().getIdentifier(
                "sg_login_show_pwd", "id", activity.getPackageName()));
        mAccountBgLayout = (LinearLayout) view.findViewById(getResources().getIdentifier(
                "sg_account_ll_layout", "id", activity.getPackageName()));
        mPasswordBgLayout = (LinearLayout) view.findViewById(getResources().getIdentifier(
                "sg_pwd_ll_layout", "id", activity.getPackageName()));
        // Kept local because it needs only a listener: a tap on this frame opens the protocol
        // page, while a tap on the inner image toggles agreement.
        FrameLayout mAgreeProtocol = (FrameLayout) view.findViewById(getResources().getIdentifier(
                "sg_agree_protocol_fl", "id", activity.getPackageName()));

        // All seven listeners point at this fragment, so onClick tells them apart by id.
        mExistAccount.setOnClickListener(this);
        mRegisterPhoneTv.setOnClickListener(this);
        mQuickRegisterBtn.setOnClickListener(this);
        mMoreAccountFl.setOnClickListener(this);
        mShowPwdFl.setOnClickListener(this);
        mAgreeProtocol.setOnClickListener(this);
        agreeProtocol.setOnClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation from SGLoginActivity; both the success and failure paths of
        // registration report through it.
        loginCallBack = SGLoginActivity.getLoginCallBack();
    }

    @Override
    protected int getLayoutId() {
        // The layout is also resolved by name, so the base fragment inflates whatever layout the
        // host package supplies under this name.
        return getResources().getIdentifier("sg_account_register_fragment_layout", "layout", activity
                .getPackageName());
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {

        // Ids found by name are not compile-time constants, so each branch resolves its id again
        // and compares it, in an if/else chain instead of a switch.
        int id = v.getId();

        if (id == getResources().getIdentifier(
                "sg_exist_acount_back_login", "id", activity.getPackageName())) {
            removeFragment();

        } else if (id == getResources().getIdentifier(
                "sg_register_phone", "id", activity.getPackageName())) {
            // Removes this screen first and then adds the phone registration fragment, so the
            // phone screen takes its place instead of stacking on top of it.
            removeFragment();
            addFragment(SGPhoneRegisterFragment.newInstance());

        } else if (id == getResources().getIdentifier(
                "sg_quick_register", "id", activity.getPackageName())) {
            // With agreement off, the user gets a toast and no request is sent.
            if (!isAgreeProtocol) {
                Toast.makeText(activity, "请勾选示例科技网络服务协议，谢谢！", Toast.LENGTH_SHORT).show();
            } else {
                accountRegister();
            }
        } else if (id == getResources().getIdentifier(
                "sg_login_more_account", "id", activity.getPackageName())) {
        } else if (id == getResources().getIdentifier(
                "sg_login_show_pwd", "id", activity.getPackageName())) {

            if (isShowPwd) {
                mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Changing the input type can move the cursor, so it is put back after the last
                // character.
                mInputPassword.setSelection(mInputPassword.getText().toString().length());
                mPasswordBgLayout.setBackgroundResource(getResources().getIdentifier(
                        "sg_login_pwd_normal_bg", "drawable", activity.getPackageName()));
                isShowPwd = false;
            } else {
                mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mInputPassword.setSelection(mInputPassword.getText().toString().length());
                mPasswordBgLayout.setBackgroundResource(getResources().getIdentifier(
                        "sg_login_pwd_click_bg", "drawable", activity.getPackageName()));
                isShowPwd = true;
            }
        } else if (id == getResources().getIdentifier("sg_agree_protocol_fl", "id", activity.getPackageName())) {
            // Opens the protocol text without changing isAgreeProtocol.
            addFragment(SGProtocolFragment.newInstance());
        } else if (id == getResources().getIdentifier("sg_agree_protocol", "id", activity.getPackageName())) {
            // Checked to unchecked swaps to the sg_login_agree_bg drawable and clears the flag;
            // the reverse swaps to sg_login_agree and sets it.
            if (isAgreeProtocol) {
                agreeProtocol.setBackgroundResource(getResources().getIdentifier("sg_login_agree_bg", "drawable", activity.getPackageName()));
                isAgreeProtocol = false;
            } else {
                agreeProtocol.setBackgroundResource(getResources().getIdentifier("sg_login_agree", "drawable", activity.getPackageName()));
                isAgreeProtocol = true;
            }
        }
    }

    private void accountRegister() {

        // Declared final so the anonymous listener below can read them after the request returns.
        final String account = mInputAccount.getText().toString();
        final String password = mInputPassword.getText().toString();

        // Only the account name goes through checkCompleteForAccount; the password is passed on as
        // entered.
        if (checkCompleteForAccount(account)) {

            // The progress dialog stays up until the callback, which dismisses it first for any
            // result code.
            DialogFactory.showDialog(activity);
            SGSDKManager.registerLogin(account, password, "", "0", new SGHttpSimpleListener() {
                @Override
                public void onRequestCallback(int code, String msg) {
                    DialogFactory.dismissDialog();
                    // 2000 marks success, and msg then carries the mid. The save dialog opens
                    // first, then the bean is filled. The token passed on is read from
                    // SGFastLoginBean, which this method does not set.
                    if (2000 == code) {
                        showSaveAccountInfoDialog();
                        SGFastLoginBean.setMid(msg);
                        SGFastLoginBean.setUsername(account);
                        SGFastLoginBean.setPwd(password);
                        loginCallBack.loginSuccess(SGFastLoginBean.getMid(), SGFastLoginBean.getToken());
                        // saveData adds this pair to the account list file, and the preferences
                        // below keep only the latest account and password under fixed keys.
                        saveData(account, password);

                        SharedPreferences sharedPreferences = activity.getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(SGConstant.PASSWORD_KEY, password);
                        editor.putString(SGConstant.ACCOUNT_KEY, account);
                        // commit writes synchronously on the callback's thread before returning.
                        editor.commit();

                    } else {
                        //注册失败
                        loginCallBack.loginFail(code, msg);
                        // For any other code, the callback gets the code and msg, and msg is shown
                        // to the user as received.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Returns true only when every rule passes. The rules are checked in order (length, first
     * letter, then character set), and only the first failure is shown as a toast. For example,
     * "ab_12345" passes; "abc" fails on length; "1abcdef" fails on the first letter; "abcd-ef"
     * fails on the hyphen.
     */
    public boolean checkCompleteForAccount(String account) {

        if (TextUtils.isEmpty(account)) {
            Toast.makeText(activity, "账号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            boolean isMatched = false; //正则表达式验证

            Pattern charsPattern = Pattern.compile("^[0-9a-zA-Z_]+$"); //只能包含字母、数字、下划线
            Matcher charsMatcher = charsPattern.matcher(account);
            Pattern firstLetterPattern = Pattern.compile("^[a-zA-Z]+$"); //以字母开头
            // substring(0, 1) cannot go out of range here, since the empty case was handled above.
            Matcher firstLetterMatcher = firstLetterPattern.matcher(account.substring(0, 1)); //只取第一个字符判断

            if (!(6 <= account.length() && 20 >= account.length())) {
                Toast.makeText(activity, "请设置账号长度在6~20之间", Toast.LENGTH_SHORT).show();
            } else if (!firstLetterMatcher.matches()) {
                Toast.makeText(activity, "账号必须以字母开头", Toast.LENGTH_SHORT).show();
            } else if (!charsMatcher.matches()) { //字母、数字、下划线
                Toast.makeText(activity, "账号只能包含字母、数字和下划线！", Toast.LENGTH_SHORT).show();
            } else {
                isMatched = true;
            }

            return isMatched;
        }
        // Reached only when the account is null or empty.
        return false;
    }

    // 显示保存用户对话框
    private void showSaveAccountInfoDialog() {

        LayoutInflater inflaterDl = LayoutInflater.from(activity);
        RelativeLayout layout = (RelativeLayout) inflaterDl.inflate(getResources().getIdentifier(
                "account_info_dialog", "layout", activity.getPackageName()), null);
        // The dialog is shown before its window content is replaced, since AlertDialog sets up its
        // own content when first shown and would otherwise override the custom layout.
        final Dialog dialog = new AlertDialog.Builder(activity).create();

        dialog.show();
        dialog.getWindow().setContentView(layout);

        layout.findViewById(getResources().getIdentifier(
                "sg_not_save", "id", activity.getPackageName())).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Not saving closes the dialog and finishes the host activity, ending the login
                // flow.
                dialog.dismiss();
                activity.finish();
            }
        });
        layout.findViewById(getResources().getIdentifier(
                "sg_save_account_info", "id", activity.getPackageName())).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The capture runs before dismiss and finish, while the activity window still
                // exists. It draws the activity's own decor view, so the dialog's separate window
                // is not in the image.
                SGFloatBallWindowManager.createFloatWindow(activity.getApplicationContext());
                screenshot();
                dialog.dismiss();
                activity.finish();
            }
        });
    }

    private void screenshot() {

        // The output bitmap takes the root view's size, so the copy below is a one-to-one copy of
        // the window.
        int width = activity.getWindow().getDecorView().getRootView().getWidth();
        int height = activity.getWindow().getDecorView().getRootView().getHeight();

        //获取屏幕截图
        View dView = activity.getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        // getDrawingCache can return null; then nothing is written and no toast appears.
        Bitmap bmp = dView.getDrawingCache();

        try {
            if (bmp != null) {
                // The source and destination rectangles are the same, so the cached bitmap is
                // copied pixel for pixel into a new ARGB_8888 bitmap.
                saveBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(saveBitmap);
                Paint paint = new Paint();
                Rect srcRect = new Rect(0, 0, width, height);
                Rect dstRect = new Rect(0, 0, width, height);
                canvas.drawBitmap(bmp, srcRect, dstRect, paint);

                File imageDir = new File(IMAGE_DIR);

                if (!imageDir.exists()) {
                    imageDir.mkdir();
                }

                // The name is "screenshot" plus six distinct random digits, for example
                // screenshot813027.png; if a file with that name exists, it is deleted and created
                // fresh.
                String imageName = SCREEN_SHOT + randomGeneratePsw() + ".png";
                File file = new File(imageDir, imageName);
                try {
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileOutputStream os = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 has no effect.
                saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();

                // The toast comes after the file is closed and before the gallery insert, so a
                // failure in the gallery steps is only printed after the user has seen it.
                Toast.makeText(activity, "截屏保存成功！", Toast.LENGTH_SHORT).show();

                //刷新相册
                MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                        file.getAbsolutePath(), imageName, null);
                // insertImage adds a copy to MediaStore; the scanner broadcast also asks for the
                // written file's own path to be indexed.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                activity.sendBroadcast(intent);
            }

        } catch (Exception e) {
            // Any failure while copying or writing is only printed; the dialog still closes and
            // the activity still finishes.
            e.printStackTrace();
        }
    }

    private void saveData(String userName, String userPwd) {
        // Adds the entry to the list object from SGFastLoginFragment, so that list grows in memory
        // too. No duplicate check is made: registering the same name twice adds two entries.
        List<Map<String, String>> mList = SGFastLoginFragment.getMList();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userName", userName);
        map.put("userPwd", userPwd);
        mList.add(map);
        SGLogUtils.d(TAG, "saveData     " + mList.size());

        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces the file, so it always holds the whole current list. If
            // opening fails, oos stays null and there is nothing to close.
            FileOutputStream fos = activity.openFileOutput(SGConstant.FILE_NAME, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(mList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    // Closing the object stream also closes the file stream under it.
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 打乱十个数字后取前六位
    private String randomGeneratePsw() {
        // Arrays.asList is backed by this array, so shuffle reorders it in place. The result is
        // the first six of a permutation of 0 to 9, so the digits never repeat: "3907146258" gives
        // "390714". Its only caller builds screenshot file names.
        String[] shufflePsw = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        List<String> numList = Arrays.asList(shufflePsw);
        Collections.shuffle(numList);
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < numList.size(); i++) {
            builder.append(numList.get(i));
        }

        String afterShuffleNum = builder.toString();
        return afterShuffleNum.substring(0, 6);
    }

}
