/*
 * Drives the account-and-password login screen: initView wires the widgets, onClick dispatches
 * each tap by comparing the view's ID with IDs looked up by name, and fastLogin sends the
 * credentials and handles the reply. Saved accounts are kept as a serialized list of
 * userName/userPwd maps in a private file and shared through the static mList; initData reloads
 * it, saveData appends to it and rewrites it, and deleteAccountInfo removes from it and rewrites
 * it. The last account and password are also kept in SharedPreferences and prefill the fields.
 * onAttach must run first, because every resource lookup goes through the stored activity's
 * package name.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderia.sgsdk.sgapp.SGAppUtils;
import com.ixderia.sgsdk.sgsdk.SGHttpSimpleListener;
import com.ixderia.sgsdk.sgsdk.SGItemOnClickListener;
import com.ixderia.sgsdk.sgsdk.SGSDKManager;
import com.ixderia.sgsdk.sgtool.DialogFactory;
import com.ixderia.sgsdk.sgtool.SGConstant;
import com.ixderia.sgsdk.sgtool.SGLogUtils;
import com.ixderia.sgsdk.sguser.activities.SGLoginActivity;
import com.ixderia.sgsdk.sguser.adapter.SGLoginInfoAdapter;
import com.ixderia.sgsdk.sguser.bean.SGFastLoginBean;
import com.ixderia.sgsdk.sguser.interfaces.SGLoginCallBack;
import com.ixderia.sgsdk.sguser.view.SGFloatBallWindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A fragment that is also the click listener for every clickable widget in its layout, so onClick
 * must tell the widgets apart by ID.
 */
public class SGFastLoginFragment extends SGLoginBaseFragment implements View.OnClickListener {
    public static final String TAG = "SGFastLoginFragment";
    public static final String SCREEN_SHOT = "visitorcreenshot";
    /**
     * Built once when the class loads, from the external storage root plus a folder name;
     * screenshot creates only this last folder if it is missing.
     */
    public final static String IMAGE_DIR = Environment.getExternalStorageDirectory() + File.separator + "Android截屏";

    private SGLoginCallBack loginCallBack;
    private EditText mInputAccount;
    private EditText mInputPassword;
    private ImageView mRememberPassword;
    private LinearLayout mAccountBgLayout;
    /**
     * True while the password is shown as plain text; initView sets it from the first-visitor
     * flag, and the show-password tap flips it.
     */
    private Boolean isShowPwd = false;
    private LinearLayout mPasswordBgLayout;
    private Boolean isEnterGame = false;
    /**
     * Starts true, so a password is saved unless the user unticks the box; both remember-password
     * views flip it.
     */
    private Boolean isRememberPwd = true;
    private TextView mRememberPwdTv;
    private SGAccountPopupWindow mPopup;
    /**
     * Tracks whether the account popup is on screen. It is set when the popup is shown and cleared
     * only in the popup's dismiss listener, which lets one tap both open and close it.
     */
    private boolean mShowing;
    private ImageView moreAccount;
    /**
     * The popup's rows, copied in reverse from mList when the popup is built; they are the same
     * map objects, so a row removed here can be matched in mList.
     */
    private List<Map<String, String>> mListAccount = new ArrayList<Map<String, String>>();
    /**
     * Set once the popup has been built, so later taps reuse it rather than building a new one.
     */
    private boolean mInitPopup;
    private Bitmap saveBitmap;
    /**
     * Static, so every instance and getMList share it; it holds the saved accounts in the order
     * they were added, newest last.
     */
    private static List<Map<String, String>> mList = new ArrayList<Map<String, String>>();

    /**
     * Filled in onCreate from SharedPreferences, with empty strings as defaults, and used by
     * initView to prefill the fields.
     */
    private static SharedPreferences preferences;
    private static String accountMsg;
    private static String pwdMsg;
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public static SGFastLoginFragment newInstance() {
        return new SGFastLoginFragment();
    }

    @SuppressLint("NewApi")
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Button mOneKeyRegister = (Button) view.findViewById(getResources().getIdentifier("sgser_one_key_register", "id", activity.getPackageName()));
        mInputAccount = (EditText) view.findViewById(getResources().getIdentifier("sg_input_account", "id", activity.getPackageName()));
        mInputPassword = (EditText) view.findViewById(getResources().getIdentifier("sg_input_password", "id", activity.getPackageName()));
        FrameLayout mForgetPassword = (FrameLayout) view.findViewById(getResources().getIdentifier("sg_forget_password", "id", activity.getPackageName()));
        Button mFastLogin = (Button) view.findViewById(getResources().getIdentifier("sg_fast_login", "id", activity.getPackageName()));
        mRememberPassword = (ImageView) view.findViewById(getResources().getIdentifier("sg_remember_password", "id", activity.getPackageName()));
        moreAccount = (ImageView) view.findViewById(getResources().getIdentifier("sg_login_more_account", "id", activity.getPackageName()));
        mAccountBgLayout = (LinearLayout) view.findViewById(getResources().getIdentifier("sg_account_ll_layout", "id", activity.getPackageName()));
        mPasswordBgLayout = (LinearLayout) view.findViewById(getResources().getIdentifier("sg_pwd_ll_layout", "id", activity.getPackageName()));
        FrameLayout mRememberPwdFl = (FrameLayout) view.findViewById(getResources().getIdentifier("sg_sg_remember_pwd_fl", "id", activity.getPackageName()));
        FrameLayout frameLayout = (FrameLayout) view.findViewById(getResources().getIdentifier("sg_login_more_account_ranger", "id", activity.getPackageName()));
        FrameLayout showPwd = (FrameLayout) view.findViewById(getResources().getIdentifier("sg_login_show_pwd", "id", activity.getPackageName()));

        mOneKeyRegister.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        mFastLogin.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        showPwd.setOnClickListener(this);
        mRememberPassword.setOnClickListener(this);
        mRememberPwdFl.setOnClickListener(this);

        mInputAccount.setText(accountMsg);
        mInputPassword.setText(pwdMsg);
        // A first visitor login shows the password openly, with the highlighted background;
        // otherwise the password is masked.
        if (SGSDKManager.isFirsVisitorLogin) {
            mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            // Changing the input type can move the cursor, so it is put back at the end of the
            // text.
            mInputPassword.setSelection(mInputPassword.getText().toString().length());
            mPasswordBgLayout.setBackgroundResource(getResources().getIdentifier("sg_login_pwd_click_bg", "drawable", activity.getPackageName()));
            isShowPwd = true;
        } else {
            mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mInputPassword.setSelection(mInputPassword.getText().toString().length());
            mPasswordBgLayout.setBackgroundResource(getResources().getIdentifier("sg_login_pwd_normal_bg", "drawable", activity.getPackageName()));
            isShowPwd = false;
        }
        String text = mInputAccount.getText().toString();
        mInputAccount.setSelection(text.length());
    }

    /**
     * Rereads the file through the application context before returning. If the read fails, the
     * previous contents of mList are returned.
     */
    public static List<Map<String, String>> getMList() {
        initData(SGAppUtils.getAppContext());
        return mList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = activity.getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
        accountMsg = preferences.getString(SGConstant.ACCOUNT_KEY, "");
        pwdMsg = preferences.getString(SGConstant.PASSWORD_KEY, "");
        loginCallBack = SGLoginActivity.getLoginCallBack();
        initData(activity);
    }

    /**
     * Replaces mList with the list deserialized from the private file. Any failure, such as a
     * missing file on first run, is only logged and leaves mList as it was. Closing the object
     * stream also closes the file stream beneath it.
     */
    private static void initData(Context context) {
        ObjectInputStream in = null;
        try {
            FileInputStream fis = context.openFileInput(SGConstant.FILE_NAME);
            in = new ObjectInputStream(fis);
            mList = (List<Map<String, String>>) in.readObject();
            SGLogUtils.e(TAG,"mlist == "+mList.size());
        } catch (Exception e) {
            SGLogUtils.d(TAG,"Exception  " + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Resolves the layout by name at runtime, in the host app's package, rather than through a
        // generated R constant.
        return getResources().getIdentifier("sg_fast_login_fragment_layout", "layout", activity.getPackageName());
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    public void onClick(View view) {
        if (view.getId() == getResources().getIdentifier("sgser_one_key_register", "id", activity.getPackageName())) {
            addFragment(SGAccountRegisterFragment.newInstance());
        } else if (view.getId() == getResources().getIdentifier("sg_forget_password", "id", activity.getPackageName())) {
            // Passes the typed account so the reset screen can start with it.
            addFragment(SGForgetPasswordFragment.newInstance(mInputAccount.getText().toString()));
        } else if (view.getId() == getResources().getIdentifier("sg_login_more_account_ranger", "id", activity.getPackageName())) {
            // Reloads the file first, so accounts saved or deleted elsewhere are counted. The
            // popup is built only on the first tap that finds a non-empty list; each later tap
            // keeps the rows it was built with.
            initData(activity);
            if (mList != null && mList.size() > 0 && !mInitPopup) {
                mInitPopup = true;
                initPopup();
                mAccountBgLayout.setBackgroundResource(getResources().getIdentifier("sg_login_selected_accout_bg", "drawable", activity.getPackageName()));
            } else {
                mAccountBgLayout.setBackgroundResource(getResources().getIdentifier("sg_login_normal_account_bg", "drawable", activity.getPackageName()));
            }

            // Toggles the popup: a tap while it is hidden shows it under the account box, and a
            // tap while it is shown dismisses it, after which the dismiss listener resets the
            // state. If the list was empty when the popup was built, nothing is shown.
            if (mPopup != null && mListAccount.size() > 0) {
                if (!mShowing) {
                    mPopup.showAsDropDown(mAccountBgLayout);
                    mAccountBgLayout.setBackgroundResource(getResources().getIdentifier("sg_login_selected_accout_bg", "drawable", activity.getPackageName()));
                    mShowing = true;
                } else {
                    mPopup.dismiss();
                }
            }
        } else if (view.getId() == getResources().getIdentifier("sg_fast_login", "id", activity.getPackageName())) {
            String userAccount = mInputAccount.getText().toString();
            // Only the password is trimmed; the account is sent exactly as typed.
            String userPwd = mInputPassword.getText().toString().trim();
            if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(userPwd)) {
                Toast.makeText(activity, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
            } else {
                // The progress dialog opened here is closed in fastLogin's callback, on success
                // and on failure.
                DialogFactory.showDialog(activity);
                fastLogin();
            }
        } else if (view.getId() == getResources().getIdentifier("sg_login_show_pwd", "id", activity.getPackageName())) {
            if (isShowPwd) {
                mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                mInputPassword.setSelection(mInputPassword.getText().toString().length());
                mPasswordBgLayout.setBackgroundResource(getResources().getIdentifier("sg_login_pwd_normal_bg", "drawable", activity.getPackageName()));
                isShowPwd = false;
            } else {
                mInputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                mInputPassword.setSelection(mInputPassword.getText().toString().length());
                mPasswordBgLayout.setBackgroundResource(getResources().getIdentifier("sg_login_pwd_click_bg", "drawable", activity.getPackageName()));
                isShowPwd = true;
            }
        } else if (view.getId() == getResources().getIdentifier("sg_remember_password", "id", activity.getPackageName())) {
            // The checkbox image and its surrounding frame flip the same flag, so either one can
            // be tapped.
            if (isRememberPwd) {
                mRememberPassword.setBackgroundResource(getResources().getIdentifier("sg_login_agree_bg", "drawable", activity.getPackageName()));
                isRememberPwd = false;
            } else {
                mRememberPassword.setBackgroundResource(getResources().getIdentifier("sg_login_agree", "drawable", activity.getPackageName()));
                isRememberPwd = true;
            }
        } else if (view.getId() == getResources().getIdentifier("sg_sg_remember_pwd_fl", "id", activity.getPackageName())) {
            if (isRememberPwd) {
                mRememberPassword.setBackgroundResource(getResources().getIdentifier("sg_login_agree_bg", "drawable", activity.getPackageName()));
                isRememberPwd = false;
            } else {

                mRememberPassword.setBackgroundResource(getResources().getIdentifier("sg_login_agree", "drawable", activity.getPackageName()));
                isRememberPwd = true;
            }
        }
    }

    /**
     * Builds the popup, whose constructor fills mListAccount, then sizes it from the account box:
     * the same width, and one box height per row. For example, with a 48-pixel box, two accounts
     * give 96 pixels and five accounts give 144.
     */
    private void initPopup() {
        mPopup = new SGAccountPopupWindow(activity);
        mPopup.setWidth(mAccountBgLayout.getWidth());
        // show at most three rows at once
        if (mListAccount != null && mListAccount.size() <= 3) {
            mPopup.setHeight(mListAccount.size() * mAccountBgLayout.getHeight());
        } else if (mListAccount != null && 3 < mListAccount.size()) {
            mPopup.setHeight(mAccountBgLayout.getHeight() * 3);
        }
        // Dismissal by any route, including a row tap, restores the account box background and
        // marks the popup hidden.
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mAccountBgLayout.setBackgroundResource(getResources().getIdentifier("sg_login_normal_account_bg", "drawable", activity.getPackageName()));
                mShowing = false;
            }
        });
    }

    /**
     * Sends the typed account and the trimmed password; the reply arrives in the listener, which
     * closes the progress dialog before anything else.
     */
    private void fastLogin() {
        SGSDKManager.fastLogin(mInputAccount.getText().toString(), mInputPassword.getText().toString().trim(), new SGHttpSimpleListener() {

            @SuppressLint("NewApi")
            @Override
            public void onRequestCallback(int code, String msg) {
                DialogFactory.dismissDialog();
                // A code of 2000 is treated as success; any other code is passed to the callback
                // with the message and shown in a toast.
                if (2000 == code) {
                    // The save-info dialog appears only for the first visitor login, and only if
                    // the typed name is still the one the SDK returned; the flag is then cleared
                    // so the dialog does not appear again. Every other success closes the activity
                    // at once.
                    if (SGSDKManager.isFirsVisitorLogin && mInputAccount.getText().toString().equals(SGFastLoginBean.getUsername())) {
                        showSaveAccountInfoDialog();
                        SGSDKManager.isFirsVisitorLogin = false;
                    } else {
                        activity.finish();
                    }
                    loginCallBack.loginSuccess(SGFastLoginBean.getMid(), SGFastLoginBean.getToken());
                    preferences = activity.getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = preferences.edit();
                    edit.putString(SGConstant.ACCOUNT_KEY, mInputAccount.getText().toString());
                    // Drops earlier entries for the same name so that saveData can append it again
                    // at the end, which makes it the newest row in the popup.
                    for (int i = 0; i < mList.size(); i++) {
                        Map<String, String> accountInfo = mList.get(i);
                        if (accountInfo.get("userName").equals(mInputAccount.getText().toString())) {
                            mList.remove(accountInfo);
                        }
                    }
                    saveData();
                    // When remembering is off the password key gets an empty string, so initView
                    // later shows an empty password field.
                    if (isRememberPwd) {
                        edit.putString(SGConstant.PASSWORD_KEY, mInputPassword.getText().toString().trim());
                    } else {
                        edit.putString(SGConstant.PASSWORD_KEY, "");
                    }
                    // commit writes synchronously before the callback returns.
                    edit.commit();
                } else {
                    loginCallBack.loginFail(code, msg);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Both buttons close the dialog and the activity; only the save button also starts the
     * floating window and takes a screenshot.
     */
    private void showSaveAccountInfoDialog() {
        LayoutInflater inflaterDl = LayoutInflater.from(activity);
        RelativeLayout layout = (RelativeLayout) inflaterDl.inflate(getResources().getIdentifier("account_info_dialog", "layout", activity.getPackageName()), null);
        final Dialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        layout.findViewById(getResources().getIdentifier("sg_not_save", "id", activity.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });

        layout.findViewById(getResources().getIdentifier("sg_save_account_info", "id", activity.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SGFloatBallWindowManager.createFloatWindow(activity.getApplicationContext());
                screenshot();
                dialog.dismiss();
                activity.finish();
            }
        });
    }

    /**
     * Copies the decor view's drawing cache into a new bitmap the size of the root view. It writes
     * the bitmap as a PNG in IMAGE_DIR, named from SCREEN_SHOT plus six random digits, then adds
     * it to the media store and asks the media scanner to index it. A null cache means nothing is
     * written, and any exception is only printed.
     */
    private void screenshot() {
        int width = activity.getWindow().getDecorView().getRootView().getWidth();
        int height = activity.getWindow().getDecorView().getRootView().getHeight();
        View dView = activity.getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        try {
            if (null != bmp) {
                saveBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(saveBitmap);
                Paint paint = new Paint();
                canvas.drawBitmap(bmp, new Rect(0, 0, width, height),
                        new Rect(0, 0, width, height), paint);
                File imageDir = new File(IMAGE_DIR);

                if (!imageDir.exists()) {
                    imageDir.mkdir();
                }
                String imageName = SCREEN_SHOT + randomGeneratePsw() + ".png";
                File file = new File(imageDir, imageName);
                try {
                    // Names can repeat, since only six digits vary, so an existing file with the
                    // same name is replaced.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileOutputStream os = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 has no effect.
                saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
                Toast.makeText(activity, "截屏保存成功！", Toast.LENGTH_SHORT).show();
                MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), imageName, null);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
                activity.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends the current account as a new map, with an empty password when remembering is off. It
     * then rewrites the whole list to the private file, replacing the file's earlier contents.
     */
    private void saveData() {
        String userName = mInputAccount.getText().toString();
        String userPwd = mInputPassword.getText().toString().trim();
        Map<String, String> map = new HashMap<String, String>();
        map.put("userName", userName);
        map.put("userPwd", isRememberPwd ? userPwd : "");
        mList.add(map);
        SGLogUtils.d(TAG,"saveData     " + mList.size());
        ObjectOutputStream out = null;
        try {
            FileOutputStream fos = activity.openFileOutput(SGConstant.FILE_NAME, Activity.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(mList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes the first entry in mList equal to the given map, where maps compare by content, and
     * rewrites the file with what remains.
     */
    protected void deleteAccountInfo(Map<String, String> accountInfo) {
        mList.remove(accountInfo);
        ObjectOutputStream out = null;
        try {
            FileOutputStream fos = activity.openFileOutput(SGConstant.FILE_NAME, Activity.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(mList);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A dropdown list of saved accounts: tapping a row fills the login fields, and a row's delete
     * control removes that account.
     */
    private class SGAccountPopupWindow extends PopupWindow {

        private ListView mListView;

        public SGAccountPopupWindow(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(getResources().getIdentifier("sg_save_more_account_ppw_layout", "layout", activity.getPackageName()), null);
            // newest saved account first
            for (int i = 0; i < mList.size(); i++) {
                // For example, with mList holding a, b, c, i = 0 takes index 2, so the rows become
                // c, b, a.
                mListAccount.add(mList.get(mList.size() - i - 1));
            }
            final SGLoginInfoAdapter adapter = new SGLoginInfoAdapter(activity, mListAccount);
            mListView = (ListView) view.findViewById(getResources().getIdentifier("sg_account_show_list", "id", activity.getPackageName()));
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Fills both fields from the row and moves each cursor to the end; dismissing
                    // then runs the listener set in initPopup.
                    mInputAccount.setText(mListAccount.get(i).get("userName"));
                    mInputPassword.setText(mListAccount.get(i).get("userPwd"));
                    mInputAccount.setSelection(mListAccount.get(i).get("userName").length());
                    mInputPassword.setSelection(mListAccount.get(i).get("userPwd").length());
                    dismiss();
                }
            });
            adapter.setItemOnClickListener(new SGItemOnClickListener() {
                @Override
                public void onclick(int position) {
                    // If the deleted account is the one currently typed, both fields are cleared.
                    Map<String, String> accountInfo = mListAccount.get(position);
                    if (accountInfo.get("userName").equals(mInputAccount.getText().toString().trim())) {
                        mInputAccount.setText("");
                        mInputPassword.setText("");
                    }
                    // Removes the row from the popup and, through deleteAccountInfo, from mList
                    // and the file.
                    mListAccount.remove(accountInfo);
                    deleteAccountInfo(accountInfo);
                    Log.e("SGFastLoginFragment","mListAccount"+mListAccount.size());
                    // Deleting the last row also blanks the saved account and password, so
                    // initView will start with empty fields.
                    if (mListAccount == null || mListAccount.size() == 0) {
                        mAccountBgLayout.setBackgroundResource(getResources().getIdentifier("sg_login_normal_account_bg", "drawable", activity.getPackageName()));
                        preferences = activity.getSharedPreferences(SGConstant.SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString(SGConstant.ACCOUNT_KEY, "");
                        edit.putString(SGConstant.PASSWORD_KEY, "");
                        edit.commit();
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            setContentView(view);
            // A focusable popup with a non-null background closes when the user touches outside
            // it.
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            setBackgroundDrawable(dw);
        }
    }

    /**
     * Shuffles the ten digits and keeps the first six, so the result is six distinct digits. For
     * example, a shuffle of 3917025846 gives 391702.
     */
    private String randomGeneratePsw() {
        String[] shufflePsw = new String[]{"0", "1", "2", "3", "4", "5",
                "6", "7", "8", "9"};
        List<String> numList = Arrays.asList(shufflePsw);
        Collections.shuffle(numList);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < numList.size(); i++) {
            builder.append(numList.get(i));
        }
        String afterShuffleNum = builder.toString();
        String substring = afterShuffleNum.substring(0, 6);
        return substring;
    }
}
