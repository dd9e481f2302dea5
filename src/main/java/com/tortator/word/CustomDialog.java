/*
 * Dialog that shows one word card built from a string array: index 1 fills the method text, index
 * 2 the sentence, index 3 is appended to a picture base URL and loaded with Universal Image
 * Loader, and index 0 becomes the shown word. Taps on the cancel button, pronunciation and
 * sentence views come back to this dialog and are forwarded to a CustomDialogListener.
 */
package com.tortator.word;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.youxuetong.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {
	Context context;
	private CustomDialogListener listener;
	int layoutRes;
	private String[] txt;
	private Button cancelBtn;
	private TextView txtSentence;
	private TextView txtWord;
	private TextView txtSentencePronounce;
	private TextView txtDevide;
	private TextView txtPrononuce;
	private TextView txtMethod;
	private ImageView imageViewPic;
	private DisplayImageOptions displayImageOptions;
	public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 自定义布局的构造方法
	 * 
	 * @param context
	 * @param resLayout
	 */
	public CustomDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes = resLayout;
	}

	/**
	 * 自定义主题及布局的构造方法
	 * 
	 * @param context
	 * @param theme
	 * @param resLayout
	 */
	public CustomDialog(Context context, int theme, int resLayout,CustomDialogListener customDialogListener,String[] txt) {
		// Only this constructor sets the listener and the text array, which onCreate and onClick
		// both need.
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		this.listener = customDialogListener;
		this.txt=txt;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must supply the cancel button and the text views looked up below, and the
		// array needs at least four entries; img_pic may be missing, since loading is then
		// skipped.
		setContentView(layoutRes);
		 cancelBtn=(Button)findViewById(R.id.cancel_btn);
		 txtPrononuce=(TextView)findViewById(R.id.txt_pronounce);
		 txtWord=(TextView)findViewById(R.id.txt_word);
		 txtSentence=(TextView)findViewById(R.id.txt_sentence);
		 txtMethod=(TextView)findViewById(R.id.txt_method);
		 txtMethod.setText(txt[1]);
		 txtSentence.setText(txt[2]);
		 cancelBtn.setOnClickListener(this);
		 txtPrononuce.setOnClickListener(this);
		 txtSentence.setOnClickListener(this);
		 imageViewPic=(ImageView)findViewById(R.id.img_pic);
		 displayImageOptions = new DisplayImageOptions.Builder()
		 .showImageOnFail(R.drawable.bg_transparent_img) // resource or drawable
		 .showImageForEmptyUri(R.drawable.bg_transparent_img)
		 .cacheInMemory(true)
		 .cacheOnDisc(true)
		 .build();
		 String wordPicUrl="http://img.vocab.example/ttladmin/file/word/pic/";
		 String pic=txt[3];
		 wordPicUrl+=pic;
		 if(imageViewPic!=null&&wordPicUrl!=null&&!wordPicUrl.equals("")){
		 ImageLoader imageLoader=null;
			 // Any exception from the image loader is swallowed, leaving the picture empty while
			 // the rest of the card still fills in.
			 try {
				 imageLoader= ImageLoader.getInstance();
				 imageLoader.displayImage(wordPicUrl, imageViewPic, displayImageOptions);
			} catch (Exception e) {
			}
		 }
		 // Every comma is removed, so "ap,ple" is shown as "apple".
		 wordString = txt[0].replace(",", "");
		txtWord.setText(wordString);
	}
	private String wordString;
	@Override
	public void onClick(View v) {
		// A pronounce tap also passes the word view so the listener can read the shown word; every
		// other tap reaches onClick with only the view.
		if(v.getId()==R.id.txt_pronounce){
			listener.onPronounceClick(v,txtWord);
		}else{
			listener.onClick(v);
		}
		
	}

	public interface CustomDialogListener{
		public void onClick(View v);
		public void onPronounceClick(View v,TextView txtWord);
	}
}
