/*
 * Builds the screen for creating a contact book: the user enters a book name and a manager name,
 * can pick a logo, and then chooses one of three ways to add contacts. initView binds the views
 * and registers the fragment as both click listener and text watcher; initData then chooses
 * between back-navigation mode and sample-layout mode, creates the logo UploadUtil and starts the
 * three option rows disabled. onTextChanged enables the rows only while both name fields have
 * text. onClick packs the entered names into a new Book for the chosen activity, and
 * onActivityResult sends camera, gallery and crop results back through the shared UploadUtil.
 */
package com.talrivex.dongben.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.activity.contact.CreateBookByAddContact;
import com.talrivex.dongben.activity.contact.CreateBookByImportContact;
import com.talrivex.dongben.activity.contact.contactmanage.TakePhotoContactActivity;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.base.BaseFram;
import com.talrivex.dongben.component.CustomView.IconTextArrowLayout;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.preferences.Preferences;
import com.talrivex.dongben.util.HttpUtils_2;
import com.talrivex.dongben.util.SDCardUtil;
import com.talrivex.dongben.util.UploadUtil;

import java.io.File;

public class CreateBookTypeFragment extends BaseFram implements View.OnClickListener,TextWatcher {

    /**
     * Labels for the three option rows in capture, import, manual order; the setContent calls read
     * them as indexes 0, 1 and 2.
     */
    private String[] contentList = new String[]{"拍照上传联系人", "手机通讯录导入联系人", "手动添加联系人"};

    private IconTextArrowLayout ital_capture_create = null;
    private IconTextArrowLayout ital_import_create = null;
    private IconTextArrowLayout ital_manual_create = null;

    private EditText et_member_name = null;
    private EditText et_book_name = null;
    private TextView tv_member_phone = null;

    private TextView navLeft = null;

    /**
     * Created in initData and set to null in onDestroy, so it is null before initData runs and
     * after destruction; onClick and onActivityResult both use it.
     */
    public static UploadUtil mUploadUtilOnBookLogo = null;

    /**
     * Set through setIsShowBack and read only in initData, so it must be set before initData runs
     * to take effect.
     */
    private boolean isShowBack = false;

    /**
     * External storage root plus a constant subpath; initData creates this directory if it does
     * not exist yet.
     */
    public String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.PUBLISH_NOTICE_IMAGE_FILE_PATH;
    
    /**
     * Keeps a name given to setManagerName before the views exist, so initData can put it into
     * et_member_name later.
     */
    private String mInitManagerName = "";

    private ImageView img_main_page = null;
    
    private RelativeLayout rl_main_content_view = null; 
    private View v_no_book_layout = null;
    
    private TextView txt_title = null;
    
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_create_book_type, container, false);
        txt_title = (TextView) view.findViewById(R.id.nav_txt_title);
        img_main_page = (ImageView)view.findViewById(R.id.img_main_page);
        navLeft = (TextView) view.findViewById(R.id.nav_img_back);
        navLeft.setOnClickListener(this);

        ital_capture_create = (IconTextArrowLayout) view.findViewById(R.id.ital_capture_create);
        ital_import_create = (IconTextArrowLayout) view.findViewById(R.id.ital_import_create);
        ital_manual_create = (IconTextArrowLayout) view.findViewById(R.id.ital_manual_create);

        et_member_name = (EditText) view.findViewById(R.id.et_member_name);
        et_book_name = (EditText) view.findViewById(R.id.et_book_name);
        tv_member_phone = (TextView) view.findViewById(R.id.tv_member_phone);
        
        // Both fields report to the same onTextChanged, which checks both texts on every change,
        // so editing either one can enable or disable the rows.
        et_member_name.addTextChangedListener(this);
        et_book_name.addTextChangedListener(this);
        
        rl_main_content_view = (RelativeLayout)view.findViewById(R.id.rl_main_content_view);
        v_no_book_layout = view.findViewById(R.id.v_no_book_layout);
        v_no_book_layout.setOnClickListener(this);
        
        // Assigned here, before initData passes this view to the UploadUtil constructor.
        iv_book_logo = (ImageView)view.findViewById(R.id.iv_book_logo);
        iv_book_logo.setOnClickListener(this);

        return view;
    }

    @Override
    protected void initData() {
    	
    	// With back navigation the form shows at once over a background image; otherwise the
    	// screen opens on the sample layout until it is tapped.
    	if(isShowBack) {
    		navLeft.setVisibility(View.VISIBLE);
    		
    		img_main_page.setVisibility(View.VISIBLE);
    		
    		// Uses the saved main-page image file when it can be loaded and falls back to the
    		// bundled white background when the result is null.
    		Bitmap backBm = HttpUtils_2.getBitmapFromFile(getMyContext(), Constants.APP_MAIN_PAGE_FILE_NAME);
    		if(backBm != null)
    			img_main_page.setImageBitmap(backBm);
    		else
    			img_main_page.setImageResource(R.drawable.skin_img_main_bg_white);
    		
    		setNoBookLayoutVisible(false);
    	}else {
    		navLeft.setVisibility(View.INVISIBLE);
    		img_main_page.setVisibility(View.GONE);
    		setNoBookLayoutVisible(true);
    		
    	}
    	
    	// Must run after initView, because UploadUtil receives iv_book_logo, which is assigned
    	// there.
    	mUploadUtilOnBookLogo = new UploadUtil(getActivity(),iv_book_logo);
    	
        File filePath = new File(savePath);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        Preferences pre = new Preferences(getMyContext());
        tv_member_phone.setText(pre.getLoginPhone());

        // setText triggers onTextChanged, but the book name is still empty at this point, so the
        // rows keep the disabled state set below.
        et_member_name.setText(mInitManagerName);
        
        int colorFont = getResources().getColor(R.color.text_hint_gray);

        // All three rows start disabled with grey text and disabled icons; only onTextChanged
        // turns them on.
        ital_capture_create.setContent(R.drawable.img_capture_create_book_disable, contentList[0], null, true);
        ital_capture_create.setOnClickListener(this);
        ital_capture_create.setEnabled(false);
        ital_capture_create.setTextColor(colorFont, colorFont);
        ital_capture_create.setArrowIcon(R.drawable.img_arrow);

        ital_import_create.setContent(R.drawable.img_import_create_book_disable, contentList[1], null, true);
        ital_import_create.setOnClickListener(this);
        ital_import_create.setEnabled(false);
        ital_import_create.setTextColor(colorFont, colorFont);
        ital_import_create.setArrowIcon(R.drawable.img_arrow);

        ital_manual_create.setContent(R.drawable.img_manual_create_book_disable, contentList[2], null, true);
        ital_manual_create.setOnClickListener(this);
        ital_manual_create.setEnabled(false);
        ital_manual_create.setTextColor(colorFont, colorFont);
        ital_manual_create.setArrowIcon(R.drawable.img_arrow);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.nav_img_back:
            ((BaseActivity) getActivity()).back();
            break;
        case R.id.iv_book_logo:
        	mUploadUtilOnBookLogo.showDialog();
        	break;
        // Tapping the sample layout hides it and shows the creation form with the title changed.
        case R.id.v_no_book_layout:
        	setNoBookLayoutVisible(false);
        	break;
        case R.id.ital_capture_create:
        	
            // Each option builds a new Book with id "0" and the current names, but uses a
            // different extra key; each key must match what its target activity reads.
            Intent intent = new Intent(getMyContext(), TakePhotoContactActivity.class);
            intent.putExtra("imgPath", "");
            Book bookCapture = new Book();
            bookCapture.setId("0");
            bookCapture.setName(et_book_name.getText().toString());
            bookCapture.setLordName(et_member_name.getText().toString());
            intent.putExtra("key_book_info", bookCapture);
            startActivity(intent);
            break;
        case R.id.ital_import_create:
            Intent intent1 = new Intent(v.getContext(), CreateBookByImportContact.class);
            Book book = new Book();
            book.setId("0");
            book.setName(et_book_name.getText().toString());
            book.setLordName(et_member_name.getText().toString());
            intent1.putExtra(
                    "intent_bundle_key_import_contact",
                    book);
            startActivity(intent1);

            break;
        case R.id.ital_manual_create:
            Intent intent2 = new Intent(v.getContext(), CreateBookByAddContact.class);
            Book book2 = new Book();
            book2.setId("0");
            book2.setName(et_book_name.getText().toString());
            book2.setLordName(et_member_name.getText().toString());
            intent2.putExtra("intent_bundle_key_add_member_on_book", book2);
            startActivity(intent2);
            break;
        default:
            break;
        }
    }

	private ImageView iv_book_logo = null;
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		
		// The check is on raw text with no trimming, so a name of only spaces counts as filled.
		// For example, book "A" with an empty member name goes to the disabled branch.
		if(!et_book_name.getText().toString().equals("") && !et_member_name.getText().toString().equals("")) {
			// The enabled branch swaps in the enabled icons and the skin font colour for all three
			// rows at once, so they always change state together.
			int colorFont = getResources().getColor(R.color.skin_font_color_1_white);
			
			 ital_capture_create.setContent(R.drawable.img_capture_create_book_enable, contentList[0], null, true);
			 ital_capture_create.setEnabled(true);
			 ital_capture_create.setTextColor(colorFont, colorFont);
			 
			 ital_import_create.setContent(R.drawable.img_import_create_book_enable, contentList[1], null, true);
			 ital_import_create.setEnabled(true);
			 ital_import_create.setTextColor(colorFont, colorFont);
		
			 ital_manual_create.setContent(R.drawable.img_manual_create_book_enable, contentList[2], null, true);
			 ital_manual_create.setEnabled(true);
			 ital_manual_create.setTextColor(colorFont, colorFont);
		}else {
			int colorFont = getResources().getColor(R.color.text_hint_gray);
			ital_capture_create.setContent(R.drawable.img_capture_create_book_disable, contentList[0], null, true);
			ital_capture_create.setEnabled(false);
			ital_capture_create.setTextColor(colorFont, colorFont);
			
			ital_import_create.setContent(R.drawable.img_import_create_book_disable, contentList[1], null, true);
			ital_import_create.setEnabled(false);
			ital_import_create.setTextColor(colorFont, colorFont);
			
			ital_manual_create.setContent(R.drawable.img_manual_create_book_disable, contentList[2], null, true);
			ital_manual_create.setEnabled(false);
			ital_manual_create.setTextColor(colorFont, colorFont);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {}
	
	public void setIsShowBack(boolean isShow) {
		isShowBack = isShow;
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 结果码不等于取消时候。
        if (resultCode != this.getActivity().RESULT_CANCELED) {

            switch (requestCode) {
            case Constants.REQUEST_CODE_IMAGE_CAPTURE:// 当选择拍照时调用
            	// The photo is read from faceImage.jpg at the external storage root and passed on
            	// for cropping; without an SD card this case does nothing.
            	if (SDCardUtil.hasSDcard()) {
            		File tempFile = new File(Environment.getExternalStorageDirectory(), "faceImage.jpg");
            		mUploadUtilOnBookLogo.startPhotoZoom(Uri.fromFile(tempFile));
            	}
            	break;
            case Constants.REQUEST_CODE_GET_LOCAL_IMAGE:// 当选择从本地获取图片时
            	// A gallery pick passes its content Uri straight to the crop step.
            	mUploadUtilOnBookLogo.startPhotoZoom(data.getData());
            	break;
            case Constants.REQUEST_CODE_RESULT_IMAGE:// 返回的结果
            	// A crop result with null data is ignored silently; non-null data that
            	// getImageToView rejects shows an invalid-image toast.
            	if (data != null && !mUploadUtilOnBookLogo.getImageToView(data))
            		Toast.makeText(getMyContext(), "无效的图片", Toast.LENGTH_SHORT).show();
            
            	break;
            }
        }
    }
    
    /**
     * Works before or after initView: the name is always stored for initData and is also written
     * to the field at once when the field already exists.
     */
    public void setManagerName(String name) {
    	mInitManagerName = name;
    	if(et_member_name != null)
    		et_member_name.setText(name);
    }

    /**
     * true shows the sample layout with the sample title and hides the form; false does the
     * reverse and sets the create title.
     */
    private void setNoBookLayoutVisible(boolean isShow) {
    	if(isShow) {
    		txt_title.setText("名单样例");
    		
    		rl_main_content_view.setVisibility(View.GONE);
    		v_no_book_layout.setVisibility(View.VISIBLE);
    	}else {
    		
    		txt_title.setText("创建名单");
    		
    		rl_main_content_view.setVisibility(View.VISIBLE);
    		v_no_book_layout.setVisibility(View.GONE);
    	}
    }

	@Override
	public void onDestroy() {
		
		// Clears the static reference on destroy; the next initData creates a new UploadUtil.
		if(mUploadUtilOnBookLogo != null)
			mUploadUtilOnBookLogo = null;
		
		super.onDestroy();
	}
	
	
	
}
