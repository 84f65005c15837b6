/*
 * Collects a four-digit code on a number pad after a name dialog has been confirmed. The keypad
 * and delete key start disabled, and confirm enables them once the dialog returns a non-empty
 * name. Each digit press fills the next empty circle, using the circle's tag as both its stored
 * digit and its filled flag, and delete clears the last filled circle. Filling the fourth circle
 * joins the four tags into one string, passes it to FaceToFaceCreateGroupStepTwo under the key
 * "number" and finishes this screen.
 */
package com.talrivex.dongben.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.dongben.R;
import com.talrivex.dongben.base.BaseActivity;
import com.talrivex.dongben.component.CustomView.CustomDialogAtFaceToFace;
import com.talrivex.dongben.util.StringUtil;

import java.util.HashMap;

/**
 * 面对面建群第一步
 *
 */
public class FaceToFaceCreateGroupStepOne extends BaseActivity implements CustomDialogAtFaceToFace.IClickListener, View.OnClickListener {
    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    private ImageView imgDelete, imgCircle1, imgCircle2, imgCircle3, imgCircle4;
    private CustomDialogAtFaceToFace mDialogAtFaceToFace = null;
    private String peopleName = null;
    private boolean isCanCliek = false;
    /**
     * Maps each digit string to its drawable; setText looks up keys taken from the button labels,
     * so every label must be one of "0" to "9".
     */
    private HashMap<String, Integer> map = null;

    @Override
    protected void initView() {
        // initData uses the views looked up here, so this must run before initData.
        setContentView(R.layout.activity_face_to_face_step_one);
        TextView imgLeft = (TextView) findViewById(R.id.nav_img_back);
        imgLeft.setOnClickListener(this);
        mDialogAtFaceToFace = (CustomDialogAtFaceToFace) findViewById(R.id.face_to_face_customDialog);
        // The embedded dialog calls back into confirm or cancel on this activity.
        mDialogAtFaceToFace.setIClickListtener(this);
        //数字按钮
        btn0 = (Button) findViewById(R.id.input_btn_0);
        btn1 = (Button) findViewById(R.id.input_btn_1);
        btn2 = (Button) findViewById(R.id.input_btn_2);
        btn3 = (Button) findViewById(R.id.input_btn_3);
        btn4 = (Button) findViewById(R.id.input_btn_4);
        btn5 = (Button) findViewById(R.id.input_btn_5);
        btn6 = (Button) findViewById(R.id.input_btn_6);
        btn7 = (Button) findViewById(R.id.input_btn_7);
        btn8 = (Button) findViewById(R.id.input_btn_8);
        btn9 = (Button) findViewById(R.id.input_btn_9);
        //删除按钮
        imgDelete = (ImageView) findViewById(R.id.input_btn_delete);
        //四个圆形标志
        imgCircle1 = (ImageView) findViewById(R.id.face_to_face_circle_1);
        imgCircle2 = (ImageView) findViewById(R.id.face_to_face_circle_2);
        imgCircle3 = (ImageView) findViewById(R.id.face_to_face_circle_3);
        imgCircle4 = (ImageView) findViewById(R.id.face_to_face_circle_4);
    }

    @Override
    protected void initData() {

        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        imgDelete.setOnClickListener(this);


        // Input stays disabled until confirm accepts a name, so no circle can be filled before
        // that.
        btn0.setEnabled(false);
        btn1.setEnabled(false);
        btn2.setEnabled(false);
        btn3.setEnabled(false);
        btn4.setEnabled(false);
        btn5.setEnabled(false);
        btn6.setEnabled(false);
        btn7.setEnabled(false);
        btn8.setEnabled(false);
        btn9.setEnabled(false);
        imgDelete.setEnabled(false);

        map = new HashMap<String, Integer>();
        map.put("0", R.drawable.a0);
        map.put("1", R.drawable.a1);
        map.put("2", R.drawable.a2);
        map.put("3", R.drawable.a3);
        map.put("4", R.drawable.a4);
        map.put("5", R.drawable.a5);
        map.put("6", R.drawable.a6);
        map.put("7", R.drawable.a7);
        map.put("8", R.drawable.a8);
        map.put("9", R.drawable.a9);
    }

    @Override
    public void confirm(String content) {
        // An empty name only shows a toast; the dialog stays visible and the keypad stays
        // disabled.
        if (StringUtil.isStringEmpty(content)) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
        } else {
            btn0.setEnabled(true);
            btn1.setEnabled(true);
            btn2.setEnabled(true);
            btn3.setEnabled(true);
            btn4.setEnabled(true);
            btn5.setEnabled(true);
            btn6.setEnabled(true);
            btn7.setEnabled(true);
            btn8.setEnabled(true);
            btn9.setEnabled(true);
            imgDelete.setEnabled(true);
            this.peopleName = content;
            // INVISIBLE hides the dialog but keeps the space it takes up in the layout.
            mDialogAtFaceToFace.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void cancel(View view) {
        // Cancelling the name dialog leaves this screen entirely.
        finish();
    }

    /**
     * 给设置好的图片按钮填值
     *
     * @param num
     */
    private void setText(String num) {

        // Slots are checked in order, and a null tag means empty, so each digit lands in the
        // lowest free circle.
        if (imgCircle1.getTag() == null) {
            imgCircle1.setTag(num);
            // The map value is unboxed here, so a label that is not a key would throw.
            imgCircle1.setImageResource((int) map.get(num));
        } else if (imgCircle2.getTag() == null) {
            imgCircle2.setTag(num);
            imgCircle2.setImageResource((int) map.get(num));
        } else if (imgCircle3.getTag() == null) {
            imgCircle3.setTag(num);
            imgCircle3.setImageResource((int) map.get(num));
        } else if (imgCircle4.getTag() == null) {
            imgCircle4.setTag(num);
            imgCircle4.setImageResource((int) map.get(num));
            Intent intent = new Intent(this, FaceToFaceCreateGroupStepTwo.class);
            // For example, the presses 3, 1, delete, 7, 5, 2 leave tags 3, 7, 5 and 2, which gives
            // "3752".
            String number = imgCircle1.getTag().toString() + imgCircle2.getTag().toString() + imgCircle3.getTag().toString() + imgCircle4.getTag().toString();
            Bundle bundle = new Bundle();
            bundle.putString("number", number);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing after the start removes this screen from the back stack, so going back
            // from step two does not return to a full keypad.
            finish();
        }
    }

    /**
     * 把设置好的图片按钮填值删除
     */
    private void setDrable() {
        // Slots are cleared from the last to the first, which undoes the most recent digit; when
        // every slot is empty, nothing happens.
        if (imgCircle4.getTag() != null) {
            imgCircle4.setTag(null);
            imgCircle4.setImageResource(R.drawable.circle_white_shape);
        } else if (imgCircle3.getTag() != null) {
            imgCircle3.setTag(null);
            imgCircle3.setImageResource(R.drawable.circle_white_shape);
        } else if (imgCircle2.getTag() != null) {
            imgCircle2.setTag(null);
            imgCircle2.setImageResource(R.drawable.circle_white_shape);
        } else if (imgCircle1.getTag() != null) {
            imgCircle1.setTag(null);
            imgCircle1.setImageResource(R.drawable.circle_white_shape);
        }

    }

    @Override
    public void onClick(View v) {
        // Each digit button passes its own label text to setText; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.input_btn_0:
                setText(btn0.getText().toString());
                break;
            case R.id.input_btn_1:
                setText(btn1.getText().toString());
                break;
            case R.id.input_btn_2:
                setText(btn2.getText().toString());
                break;
            case R.id.input_btn_3:
                setText(btn3.getText().toString());
                break;
            case R.id.input_btn_4:
                setText(btn4.getText().toString());
                break;
            case R.id.input_btn_5:
                setText(btn5.getText().toString());
                break;
            case R.id.input_btn_6:
                setText(btn6.getText().toString());
                break;
            case R.id.input_btn_7:
                setText(btn7.getText().toString());
                break;
            case R.id.input_btn_8:
                setText(btn8.getText().toString());
                break;
            case R.id.input_btn_9:
                setText(btn9.getText().toString());
                break;
            case R.id.input_btn_delete:
                setDrable();
                break;
            case R.id.nav_img_back:
                back();
                break;

        }
    }

}
