/*
 * Hosts the book-creation fragment in the container view and passes every activity result straight
 * through to it. This matters because photo, gallery and crop requests for the logo return to this
 * activity. setIsHasFragment(true) is called before the fragment is added.
 */
package com.talrivex.dongben.activity.contact;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.fragment.CreateBookTypeFragment;

/**
 * 创建名单：承载CreateBookTypeFragment（带返回按钮），并把名单logo的拍照、相册、裁剪结果转给它
 */
public class CreateBookTypeActivity extends BaseActivity {

	private CreateBookTypeFragment mFragment = null;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_contact_create_book_type);
		setIsHasFragment(true);
		mFragment = new CreateBookTypeFragment();
		mFragment.setIsShowBack(true);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fl_book_type_main_container, mFragment);
		ft.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request and result code is forwarded unchanged, so the fragment must pick out its
		// own codes.
		mFragment.onActivityResult(requestCode, resultCode, data);
	}
}
