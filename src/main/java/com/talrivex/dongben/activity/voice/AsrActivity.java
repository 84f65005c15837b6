/*
 * Runs a voice contact lookup screen. On a worker thread it builds an ABNF grammar from the
 * bundled grammar_sample.abnf, filling in the command phrases and the contact names from the
 * member database, and registers it with the cloud recognizer. Tapping the microphone starts
 * recognition against the stored grammar id. Each result is split into a command (call or search)
 * and a name, and the name is looked up among members of every stored book on another thread. The
 * outcome is spoken by the synthesizer and shown as chat bubbles plus a result list, and when a
 * single call match finishes speaking, its number is dialed. mReturnType and mEmpList are shared
 * by the recognition callback, the lookup thread and the synthesis callback, so the synthesis
 * completion acts on whatever the last lookup stored.
 */
package com.talrivex.dongben.activity.voice;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.constant.Constants;
import com.talrivex.dongben.db.manager.BookManager;
import com.talrivex.dongben.db.manager.MemberManager;
import com.talrivex.dongben.entity.Book;
import com.talrivex.dongben.entity.Member;
import com.talrivex.dongben.loadimage.ImageLoader;
import com.talrivex.dongben.util.ConnectionUtil;
import com.talrivex.dongben.util.HttpUtils_2;
import com.talrivex.dongben.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AsrActivity extends BaseActivity implements OnClickListener{

    /**
     * Grammar format passed with the grammar text to the recognizer's buildGrammar.
     */
    private static final String GRAMMAR_TYPE_ABNF 		= "abnf";			// 语法格式
    
    private SpeechRecognizer mAsr;      			// 语音识别对象
    /**
     * Final grammar text, after the placeholders from the sample file have been replaced.
     */
    private String mContent;                        // 语法内容
    private SpeechSynthesizer mTts;					// 语音合成对象
    
    private TextView mTvExample = null;				// 示例语句
    private ImageView mIvVoiceSpeech = null;		// 语音
    private ImageView mIvVoiceVolumeLeft = null; 	// 音量左
    private ImageView mIvVoiceVolumeRight = null;	// 音量右
    private LinearLayout mLlSearchResult = null;	// 查询结果列表
    private LinearLayout mLlSpeechText = null;		// 对话集合
    private ScrollView mSvSearchResult = null;		// 查询结果

    private ImageLoader mImageLoader = null;		// 加载图片
    
    /**
     * Five volume frames, indexed 0 to 4 by the volume bands in onVolumeChanged; mVolumeIconLeft
     * and mVolumeIconRight are sized 5 to match.
     */
    private int[] mVolumeLeftIds = { R.drawable.img_sonic0_l, R.drawable.img_sonic1_l,
    		R.drawable.img_sonic2_l, R.drawable.img_sonic3_l, R.drawable.img_sonic4_l};
    private int[] mVolumeRightIds = { R.drawable.img_sonic0_r, R.drawable.img_sonic1_r, 
    		R.drawable.img_sonic2_r, R.drawable.img_sonic3_r, R.drawable.img_sonic4_r};
    private Drawable[] mVolumeIconLeft = new Drawable[5];
    private Drawable[] mVolumeIconRight = new Drawable[5];
    /**
     * Index 0 is the idle microphone icon and index 1 is the active (listening) icon.
     */
    private Drawable[] mSpeechIcon = new Drawable[2];
    
    private String mEngineType = "cloud";			// 识别引擎类型
    /**
     * Stays empty until grammarListener reports a successful build; while it is empty, a
     * microphone tap rebuilds the grammar instead of listening.
     */
    private String mGrammarId = ""; 	// 语音语法标识
    
    /**
     * Both command phrases are inserted into the grammar as alternatives and then stripped from
     * the recognized text to leave only the name.
     */
    private String mCommandCall = "打电话给";
    private String mCommandSearch = "查找";
    
    /**
     * %1$s receives the name that was not found, or "联系人" when recognition gave nothing usable.
     */
    private String mNullResult = "没有搜索到%1$s，请按示例语音再试一次";
    int ret = 0; 							// 函数调用返回值
    private DisplayMetrics dm = null;		// 屏幕参数
    
    private List<Member> mEmpList = new ArrayList<Member>();
    
    /**
     * NULL means no command was recognized or the lookup found nobody; CALL and SEARCH are chosen
     * by which command phrase the recognized text contains.
     */
    private enum RESULT_TYPE {NULL, CALL, SEARCH};
    
    private RESULT_TYPE mReturnType = RESULT_TYPE.NULL;
    
    
	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			if (code != ErrorCode.SUCCESS) {
				Toast.makeText(AsrActivity.this, "初始化语音合成失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
    
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS) {
                Toast.makeText(AsrActivity.this, "初始化失败", Toast.LENGTH_SHORT).show();
            } 
        }
    };
    
    private GrammarListener grammarListener = new GrammarListener() {
        @Override
        public void onBuildFinish(String grammarId, SpeechError error) {
            // A null error means the build succeeded, so the returned id is kept for later
            // startListening calls.
            if (error == null) {
                String grammarID = new String(grammarId);
                mGrammarId = grammarID;
                Toast.makeText(AsrActivity.this, "请点击说话", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AsrActivity.this, "语法构建失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume) {
        	mIvVoiceSpeech.setImageDrawable(mSpeechIcon[1]);
        	if(volume > 0 && volume <= 7){
        		mIvVoiceVolumeLeft.setImageDrawable(mVolumeIconLeft[1]);
        		mIvVoiceVolumeRight.setImageDrawable(mVolumeIconRight[1]);
        	}else if (volume > 7 && volume <= 15) {
        		mIvVoiceVolumeLeft.setImageDrawable(mVolumeIconLeft[2]);
        		mIvVoiceVolumeRight.setImageDrawable(mVolumeIconRight[2]);
			} else if (volume > 15 && volume <= 22) {
				mIvVoiceVolumeLeft.setImageDrawable(mVolumeIconLeft[3]);
        		mIvVoiceVolumeRight.setImageDrawable(mVolumeIconRight[3]);
			} else if (volume > 22 && volume <= 30) {
				mIvVoiceVolumeLeft.setImageDrawable(mVolumeIconLeft[4]);
        		mIvVoiceVolumeRight.setImageDrawable(mVolumeIconRight[4]);
			}else{
				mIvVoiceVolumeLeft.setImageDrawable(mVolumeIconLeft[0]);
        		mIvVoiceVolumeRight.setImageDrawable(mVolumeIconRight[0]);
        		mIvVoiceSpeech.setImageDrawable(mSpeechIcon[0]);
			}
        }

        @Override
        public void onResult(final RecognizerResult result, boolean isLast) {
        		// Work is posted to the UI thread because it changes views; isLast is not
        		// consulted, so every result callback is handled in full.
        		AsrActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	if(mDialog.isShowing()){
            				mDialog.onlyEndLoadAnimation();
            			}
                       if (null != result) {
                            String text = "";
                            // text stays empty for any non-cloud engine, which leads to the fail
                            // view.
                            if (mEngineType.equals("cloud")) {
                                text = JsonParser.parseGrammarResult(result.getResultString());
                            }
                            
                            // The name is whatever remains after removing both phrases: for "查找"
                            // followed by a name, the name is left and the type becomes SEARCH.
                            // The call phrase is tested first, so text containing both phrases
                            // counts as CALL.
                            String name = text.replace(mCommandCall, "").replace(mCommandSearch, "");
                            if(text.contains(mCommandCall)){
                            	mReturnType = RESULT_TYPE.CALL;
                            }else if(text.contains(mCommandSearch)){
                            	mReturnType = RESULT_TYPE.SEARCH;
                            }else{
                            	mReturnType = RESULT_TYPE.NULL;
                            }
                            // An unrecognized command or an empty name, for example a bare "查找",
                            // speaks the generic failure message.
                            if(mReturnType == RESULT_TYPE.NULL || name.equals("")){
                            	showFailView("联系人");
                            }else{
                            	// Previous bubbles are cleared so only the current exchange shows,
                            	// starting with the user's own text.
                            	mLlSpeechText.removeAllViews();
                            	buildTalkView(text, false);
                            	showResult(name);
                            }
                        } else {
                        	showFailView("联系人");
                        }
                    }
                });
        }

        @Override
        public void onEndOfSpeech() {
        	// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
        	mIvVoiceSpeech.setImageDrawable(mSpeechIcon[0]);
        	// Starts the loading display; onResult and onError end its animation.
        	mDialog.startLoad();
        }

        @Override
        public void onBeginOfSpeech() {
        	// 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
        	mIvVoiceSpeech.setImageDrawable(mSpeechIcon[1]);
        }

        @Override
        public void onError(SpeechError error) {
        	// An error only resets the icon and stops the loading animation; no message is shown.
        	mIvVoiceSpeech.setImageDrawable(mSpeechIcon[0]);
        	if(mDialog.isShowing()){
				mDialog.onlyEndLoadAnimation();
			}
        }

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {}
    };
    
	@Override
	protected void initView() {
        setContentView(R.layout.activity_voice_asr);
        ((TextView) findViewById(R.id.nav_txt_title)).setText("语音中心");
        TextView navLeft = (TextView) findViewById(R.id.nav_img_back);
        navLeft.setOnClickListener(this);
        mIvVoiceSpeech = (ImageView) findViewById(R.id.iv_voice_speech);
        mIvVoiceSpeech.setOnClickListener(this);
        mIvVoiceVolumeLeft = (ImageView) findViewById(R.id.iv_sound_volume_left);
        mIvVoiceVolumeRight = (ImageView) findViewById(R.id.iv_sound_volume_right);
        mLlSearchResult = (LinearLayout) findViewById(R.id.ll_search_result);
        mSvSearchResult = (ScrollView) findViewById(R.id.sv_search_result);
		mTvExample = (TextView) findViewById(R.id.ll_example);
		mLlSpeechText = (LinearLayout) findViewById(R.id.ll_speech_text);
	}

	@Override
	protected void initData() {
    	// Screen density from these metrics converts the dp margins in buildResultView and
    	// buildTalkView, so it must be filled before either runs.
    	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    	dm = new DisplayMetrics();
    	wm.getDefaultDisplay().getMetrics(dm);
    	
        // Loads the left and right volume frames in the same order as the id arrays, so a frame
        // index matches a volume band.
        int size = mVolumeLeftIds.length;
        for(int i = 0; i < size; i++){
            Drawable dLeft = getResources().getDrawable(mVolumeLeftIds[i]);
            mVolumeIconLeft[i] = dLeft;
        }
        
        size = mVolumeRightIds.length;
        for(int i = 0; i < size; i++){
        	Drawable dRight = getResources().getDrawable(mVolumeRightIds[i]);
        	mVolumeIconRight[i] = dRight;
        }

        Drawable dSpeech = getResources().getDrawable(R.drawable.img_speech_sound);
        mSpeechIcon[0] = dSpeech;
        dSpeech = getResources().getDrawable(R.drawable.img_speech_sound_pre);
        mSpeechIcon[1] = dSpeech;
        
        mImageLoader = new ImageLoader(this);
        
        // The recognizer and synthesizer must exist before the grammar thread below calls mAsr.
        mAsr = SpeechRecognizer.createRecognizer(this, mInitListener);
		mTts = SpeechSynthesizer.createSynthesizer(this, mTtsInitListener);
		
		mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");	// 设置发音人
		mTts.setParameter(SpeechConstant.SPEED, "50");				// 设置语速
		mTts.setParameter(SpeechConstant.PITCH, "50");				// 设置音调
		mTts.setParameter(SpeechConstant.VOLUME, "50");				// 设置音量
		mTts.setParameter(SpeechConstant.STREAM_TYPE, "3");			// 设置播放器音频流类型
		mTts.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");		// 设置引擎
		
		// On a fresh instance mGrammarId is still empty, so the build starts here on a worker
		// thread because it does network and database work.
		if (StringUtil.isStringEmpty(mGrammarId)) {
			new Thread(){
    			@Override
    			public void run() {
    				buildGrammar();
    			}
    		}.start();
		}

	}
	
    /**
     * Runs off the UI thread, so every Toast is posted with runOnUiThread. It stops early without
     * a network connection and leaves mGrammarId empty.
     */
    private void buildGrammar(){
        if(!ConnectionUtil.isConnection(this)){
        	runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
		        	Toast.makeText(AsrActivity.this, "网络出错啦", Toast.LENGTH_SHORT).show();
				}
			});
            return;
        }
        
        String mCloudGrammar = FucUtil.readFile(this,"grammar_sample.abnf","utf-8");
        // 获取语音构造特殊字符
    	String specialChar = HttpUtils_2.httpRequest(Constants.specialCharUrl);
    	// Accepts the fetched text only if it starts with "[" either directly or after dropping
    	// one leading character; otherwise it becomes empty. For example, a response with one
    	// extra character before "[" loses that character, while one that needs two characters
    	// dropped becomes "".
    	if (specialChar != null && !specialChar.equals("")) {
			if (!specialChar.startsWith("[")) {
				specialChar = specialChar.substring(1);
				if (!specialChar.startsWith("[")) {
					specialChar = "";
				}
			}
		}
    	
    	// 获取联系人姓名并且更换
    	String names = MemberManager.getInstance(this).getContactNames(specialChar);

    	// "callto" becomes the two command phrases joined as alternatives ("打电话给 | 查找"), and
    	// "names" becomes the contact names. String.replace changes every occurrence.
    	mCloudGrammar = mCloudGrammar.replace("callto", mCommandCall + " | " + mCommandSearch);
    	mCloudGrammar = mCloudGrammar.replace("names", names);
    	
        if(mEngineType.equals("cloud")){
        	mContent = new String(mCloudGrammar);
            mAsr.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
            mAsr.setParameter(SpeechConstant.RESULT_TYPE, "json");
            mAsr.setParameter(SpeechConstant.TEXT_ENCODING,"utf-8");
            
            //指定云端识别的语法类型和名称
            ret = mAsr.buildGrammar(GRAMMAR_TYPE_ABNF, mContent, grammarListener);
            if (ret != ErrorCode.SUCCESS) {
            	AsrActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
        				Toast.makeText(AsrActivity.this, "语法构建失败", Toast.LENGTH_SHORT).show();
                    }
                });
			}
        }
    }
    
    /**
     * Must run on the UI thread. It resets the type so a finished speech never dials, speaks the
     * formatted message, and rebuilds the bubbles as the message followed by the example sentence.
     * It hides the example text and shows the result area even if synthesis failed.
     */
    private void showFailView(String name){
    	mReturnType = RESULT_TYPE.NULL;
    	String strNullResult = String.format(mNullResult, name);
    	int code = mTts.startSpeaking(strNullResult, mTtsListener);
		if (code != ErrorCode.SUCCESS) {
			Toast.makeText(AsrActivity.this, "语音合成失败 ", Toast.LENGTH_SHORT).show();
		}
		mLlSearchResult.removeAllViews();
		mLlSpeechText.removeAllViews();
		buildTalkView(strNullResult, true);
		buildTalkView(getResources().getString(R.string.voice_example_word), true);
		mTvExample.setVisibility(View.INVISIBLE);
		mSvSearchResult.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the database lookup on a worker thread and then updates the views on the UI thread.
     * CALL uses the distinct query and SEARCH uses the plain one. mEmpList is replaced, so the
     * synthesis callback later reads this lookup's list.
     */
    private void showResult(final String name){
    		new Thread(){
    			@Override
    			public void run() {
    				
    				if(mReturnType == RESULT_TYPE.CALL){
    					mEmpList = getMemberList(name, true);
    				}else if(mReturnType == RESULT_TYPE.SEARCH){
    					mEmpList = getMemberList(name, false);
    				}
    				
    				AsrActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        	// A null or empty list falls back to the fail view with the spoken
                        	// name inserted.
                        	if(mEmpList == null || mEmpList.size() == 0){
                        		mReturnType = RESULT_TYPE.NULL;
                        		showFailView(name);
                        	}else{
                        		String voiceText = "";
                        		// A CALL with exactly one match announces the call. More than one
                        		// match, or any SEARCH, uses the selection prompt filled with the
                        		// count and the name: three matches give 3 and the name.
                        		if(mReturnType == RESULT_TYPE.CALL){
                        			if(mEmpList.size() == 1){
                        				voiceText = "找到" + name + "， 正在为您呼叫";
                        			}else if(mEmpList.size() > 1){
                        				voiceText = String.format(getString(R.string.voice_text_select_contact), 
                        						mEmpList.size(), name);
                        			}
                        		}else if(mReturnType == RESULT_TYPE.SEARCH){
                        			voiceText = String.format(getString(R.string.voice_text_select_contact), 
                    						mEmpList.size(), name);
                        		}
                        		
                        		// The list and bubbles are only updated when synthesis starts; if
                        		// it fails, the previous result list stays on screen under the
                        		// user's new bubble.
                        		int code = mTts.startSpeaking(voiceText, mTtsListener);
                        		if (code != ErrorCode.SUCCESS) {
									Toast.makeText(AsrActivity.this, "语音合成失败 ", Toast.LENGTH_SHORT).show();
								}else{
									buildTalkView(voiceText, true);
                        			mLlSearchResult.removeAllViews();
                					buildResultView(mEmpList);
                					mTvExample.setVisibility(View.INVISIBLE);
                        			mSvSearchResult.setVisibility(View.VISIBLE);
								}
                        		
                        	}
                        }
                    });
    			}
    		}.start();
    }
    
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
		
		@Override
		public void onSpeakResumed() {}
		
		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {}
		
		@Override
		public void onSpeakPaused() {}
		
		@Override
		public void onSpeakBegin() {}
		
		// Dials only for a CALL with exactly one match and a non-empty phone. ACTION_CALL throws
		// SecurityException without call permission, and the catch opens the dialer with the same
		// number through ACTION_DIAL. Failure messages set the type to NULL first, so finishing
		// them never dials.
		@Override
		public void onCompleted(SpeechError error) {
			// 合成完成之后调用
			if (error == null) {
				if(mReturnType == RESULT_TYPE.CALL && mEmpList.size() == 1){
					String phone = mEmpList.get(0).getPhone();
					if(phone != null && !phone.equals("")){
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						try {
							startActivity(intent);
						} catch (SecurityException e) {
							startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
						}
					}
				}
				
			} else if (error != null) {
				Toast.makeText(AsrActivity.this, error.getPlainDescription(true), Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {}
	};

    @Override
    protected void onDestroy() {
        // Cancels any recognition in progress and stops speech before releasing both engines.
        super.onDestroy();
        // 退出时释放连接
        mAsr.cancel();
        mAsr.destroy();
        mTts.stopSpeaking(); 
        mTts.destroy();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_img_back:
			back();
			break;
		case R.id.iv_voice_speech:
            // 响应按钮事件 
        	 if(TextUtils.isEmpty(mGrammarId)){
        		 	new Thread(){
             			@Override
             			public void run() {
             				buildGrammar();
             			}
             		}.start();
        		 	// 需要先构建语法文件
        	        Toast.makeText(this, "正在构建语法文件， 请稍等...", Toast.LENGTH_SHORT).show();
	        }else{
	        	mIvVoiceSpeech.setImageDrawable(mSpeechIcon[1]);
	        	// The grammar id restricts recognition to the command-plus-name phrases built in
	        	// buildGrammar.
	        	mAsr.setParameter(SpeechConstant.CLOUD_GRAMMAR, mGrammarId);
	            // On success, the results arrive through mRecognizerListener; on failure the icon
	            // returns to idle right away.
	            ret = mAsr.startListening(mRecognizerListener);
	            if (ret != ErrorCode.SUCCESS) {
	                	Toast.makeText(this, "识别失败", Toast.LENGTH_SHORT).show();
	                	mIvVoiceSpeech.setImageDrawable(mSpeechIcon[0]);
	            }
	        }
            break;
		default:
			break;
		}
	}
	
	/**
	 * Queries members matching name across all stored books. Book ids are joined with commas:
	 * books 3 and 7 give "3,7". With no books it returns an empty list, never null; the manager
	 * calls decide whether a lookup itself can return null.
	 */
	private List<Member> getMemberList(String name, boolean isDistinct){
		List<Book> bookList = BookManager.getInstance(this).getAllBook();
		List<Member> list = new ArrayList<Member>();
		if(bookList != null && bookList.size() > 0){
			StringBuilder sb = new StringBuilder();
			for(Book book : bookList){
				sb.append(book.getId());
				sb.append(",");
			}
			String ids = sb.toString();
			// Drops the trailing comma from the loop, turning "3,7," into "3,7".
			if(ids.endsWith(",")){
				ids = ids.substring(0, ids.length() - 1);
			}
			
			if(!ids.equals("")){
				if(isDistinct){
					list = MemberManager.getInstance(this).getEmpInfoByNameDistinct(name, ids);
				}else{
					list = MemberManager.getInstance(this).getEmpInfoByName(name, ids);
				}
			}
		}
		return list;
	}
	
	/**
	 * For SEARCH it adds a header with the book name whenever a member's book id differs from the
	 * previous member's. For example, members in books A, A, B get headers before the first and
	 * third rows, so grouping depends on the list being ordered by book.
	 */
	private void buildResultView(List<Member> memList){

		if(memList == null || memList.size() == 0){
			return;
		}
		int size = memList.size();
		String bookId = "";
		for(int i = 0; i < size; i++){
			final Member mem = memList.get(i);
			if(mReturnType == RESULT_TYPE.SEARCH && !bookId.equals(mem.getBookId())){
				bookId = mem.getBookId();
				TextView tvTitle = new TextView(this);
				tvTitle.setText(mem.getBookName());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Ten dp converted to pixels; at density 2.0 this gives 20 px.
				int margin = (int) (10 * dm.density);
				int padding = (int) (10 * dm.density);
				params.leftMargin = margin;
				params.rightMargin = margin;
				tvTitle.setPadding(padding, padding, padding, padding);
				tvTitle.setTextSize(16);
				mLlSearchResult.addView(tvTitle, params);
			}
			
			View childView = LayoutInflater.from(this).inflate(R.layout.adapter_voice_search_result, null);
			ImageView mIvHead = (ImageView) childView.findViewById(R.id.adapter_contact_child_imghead);
			TextView mTvName = (TextView) childView.findViewById(R.id.adapter_contact_child_txtname);
			TextView mTvPhone = (TextView) childView.findViewById(R.id.adapter_contact_child_txtphone);
			TextView mTvPost = (TextView) childView.findViewById(R.id.adapter_contact_child_txtpost);
			ImageView mIvDial = (ImageView) childView.findViewById(R.id.adapter_contact_child_dial);
			
			String imgUrl = mem.getImgurl();
			if (!StringUtil.isStringEmpty(imgUrl)) {
				mImageLoader.DisplayImage(imgUrl, mIvHead, R.drawable.img_head_default);
			} else {
				mIvHead.setImageResource(R.drawable.img_head_default);
			}
			mTvName.setText(mem.getName());
			String phone = mem.getPhone();
			mTvPhone.setText(phone);
			
			// The phone number is stored as the view tag so the listener dials the number of the
			// row that was clicked; an empty number does nothing.
			mIvDial.setTag(phone);
			mIvDial.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String tel = (String) v.getTag();
					if(!StringUtil.isStringEmpty(tel)){
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
						try {
							AsrActivity.this.startActivity(intent);
						} catch (SecurityException e) {
							AsrActivity.this.startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()));
						}
					}
				}
			});
			
			// CALL rows hide the post field; SEARCH rows fill and show it.
			if(mReturnType == RESULT_TYPE.CALL){
				mTvPost.setVisibility(View.GONE);
				childView.setOnClickListener(null);
			}else if(mReturnType == RESULT_TYPE.SEARCH){
				mTvPost.setText(mem.getPost());
				mTvPost.setVisibility(View.VISIBLE);
				childView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
			}
			mLlSearchResult.addView(childView);
		}
	}
	
	/**
	 * Appends one bubble to mLlSpeechText with 5 dp margins and padding. The system background
	 * marks app speech and the user background marks recognized speech; bubbles build up until a
	 * caller clears the layout.
	 */
	private void buildTalkView(String text, boolean isSystemSpeech){
		TextView tvTitle = new TextView(this);
		tvTitle.setText(text);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin = (int) (5 * dm.density);
		int padding = (int) (5 * dm.density);
		params.leftMargin = margin;
		params.rightMargin = margin;
		params.topMargin = margin;
		params.bottomMargin = margin;
		tvTitle.setPadding(padding, padding, padding, padding);
		tvTitle.setTextSize(16);
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		tvTitle.setTextColor(getResources().getColor(R.color.text_black));
		if(isSystemSpeech){
			tvTitle.setBackgroundResource(R.drawable.voice_system_bg);
		}else{
			tvTitle.setBackgroundResource(R.drawable.voice_user_bg);
		}
		mLlSpeechText.addView(tvTitle, params);
	}

}
