/*
 * Dialog for sending a red packet to a chosen friend, built on BaseRedPacketDialog, which supplies
 * the shared views and sendRedPacket. This class provides the style, the layout and type 2, and
 * keeps the amount field to two decimals and at most 200. The friend is picked in
 * SelectFriendActivity, and its result fills the avatar, the name and the id. The send button is
 * enabled only when the amount is positive and an id has arrived. setHbStyle recolours the form
 * for style 0 or the alternative style and records currentStyle, which updateBtnStatus reads for
 * the button text colour.
 */
package com.quaveren.ata.ui.dialog.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaveren.ata.R;
import com.quaveren.ata.ui.scene.SelectFriendActivity;
import com.quaveren.ata.utils.ScreenUtils;

public class SendFriendHBDialog extends BaseRedPacketDialog {
  public static final int REQUEST_CODE = 1301;
  private EditText etWishing, etMoney;
  private TextView tv_jine, tv_yuan;

  /**
   * -1 means no friend has been chosen yet. A result without the "id" extra stores 0, which counts
   * as chosen.
   */
  private long id = -1;

  private boolean isMoneyChecked;
  /**
   * Keeps the picked avatar from being replaced by the placeholder when the style changes.
   */
  private boolean isHeadReady = false;

  private View divider1, divider3;

  public SendFriendHBDialog(int[] ints) {
    super(ints);
  }

  @Override
  protected int getStyle() {
    return R.style.RedDialog_transparent;
  }

  @Override
  protected int getContentLayout() {
    return R.layout.content_send_friend_hb;
  }

  @Override
  protected void initView(View view) {
    etWishing = view.findViewById(R.id.et_wishing);
    etMoney = view.findViewById(R.id.et_money);
    tv_jine = view.findViewById(R.id.tv_jine);
    tv_yuan = view.findViewById(R.id.tv_yuan);

    etMoney.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trims input to two decimals. For "12.345" the dot is at index 2 and 6 - 1 - 2 = 3 >
            // 2, so the text is cut to the first 5 characters, "12.34". The setText call runs this
            // watcher again on the shorter text.
            if (s.toString().contains(".")) {
              if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                etMoney.setText(s);
                etMoney.setSelection(s.length());
              }
            }
            // A lone "." becomes "0." with the cursor placed after the dot.
            if (s.toString().equals(".")) {
              s = "0.";
              etMoney.setText(s);
              etMoney.setSelection(2);
            }

            // 200元
            if (s.length() > 0 && Float.valueOf(s.toString()) > 200) {
              etMoney.setText("200.00");
              etMoney.setSelection("200.00".length());
              showMaxTip();
            } else {
              hideTip();
            }

            // Only amounts above zero count, so "0" or "0.00" leaves the button disabled.
            isMoneyChecked =
                (s.length() > 0 && Float.valueOf(s.toString()) > 0);
            updateBtnStatus();
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });

    divider1 = view.findViewById(R.id.view_divider1);
    divider3 = view.findViewById(R.id.view_divider3);

    setHbStyle(0);
  }

  /**
   * In style 1 the text colour follows the enabled state. In every other style the text keeps one
   * colour whether or not the button is enabled.
   */
  private void updateBtnStatus() {
    btn.setEnabled(isMoneyChecked && id != -1);
    if (currentStyle==1){
      if (isMoneyChecked && id != -1){
        btn.setTextColor(Color.parseColor("#fdf6e4"));
      }else {
        btn.setTextColor(Color.parseColor("#c5cfb7"));
      }
    }else {
      btn.setTextColor(Color.parseColor("#FE4158"));
    }
  }

  @Override
  protected int getRedPackType() {
    return 2;
  }

  @Override
  protected void onSendClick() {
    // An empty wishing falls back to the field's hint text.
    if (id != -1) {
      String money = etMoney.getText().toString();
      String wishing =
          TextUtils.isEmpty(etWishing.getText().toString())
              ? etWishing.getHint().toString()
              : etWishing.getText().toString();
      sendRedPacket(money, wishing, id,"1");
    } else {
      Toast.makeText(getContext(), "请点击头像选择好友", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onAvatarClick() {
    startActivityForResult(new Intent(getContext(), SelectFriendActivity.class), REQUEST_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
      id = data.getLongExtra("id", 0);
      String img = data.getStringExtra("img");
      String name = data.getStringExtra("name");
      setAvatarImg(img);
      isHeadReady = true;
      setSendToName(name);
      updateBtnStatus();
    }
  }

  /**
   * The base class is updated first, then the name is shown. currentStyle is assigned only at the
   * end so that the final updateBtnStatus uses the new style. initView calls this with 0 after
   * every view has been found.
   */
  @Override
  protected void setHbStyle(int style) {
    super.setHbStyle(style);

    showName();

    if (style == 0) {
      civ_rl.setBackground(null);
      tip.setTextColor(Color.parseColor("#ffffff"));
      tv_jine.setTextColor(Color.parseColor("#ffffff"));
      tv_yuan.setTextColor(Color.parseColor("#ffffff"));
      etMoney.setTextColor(Color.parseColor("#ffffff"));
      etMoney.setHintTextColor(Color.parseColor("#52ffffff"));

      etWishing.setHintTextColor(Color.parseColor("#52ffffff"));
      etWishing.setTextColor(Color.parseColor("#ffffff"));

      divider1.setBackgroundColor(Color.parseColor("#FE919E"));
      divider3.setBackgroundColor(Color.parseColor("#FE919E"));

      tvName.setHintTextColor(Color.parseColor("#ffffff"));
      tvName.setTextColor(Color.parseColor("#ffffff"));

      // The placeholder avatar appears only before a friend has been picked.
      if (!isHeadReady) {
        ivAvatar.setImageResource(R.drawable.zfjhb_addfrirend);
      }

      // The cast requires the button to sit in a ConstraintLayout. Style 0 uses a 200 by 44 dp
      // button, and the other style uses 144 by 68 dp.
      ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btn.getLayoutParams();
      params.width = (int) ScreenUtils.dp2px(getContext(), 200);
      params.height = (int) ScreenUtils.dp2px(getContext(), 44.0F);
      btn.setLayoutParams(params);
      btn.setBackgroundResource(R.drawable.bg_btn_send_hb);
    } else {
      civ_rl.setBackground(getResources().getDrawable(R.drawable.txbg));
      tip.setTextColor(Color.parseColor("#326941"));
      tv_jine.setTextColor(Color.parseColor("#333333"));
      tv_yuan.setTextColor(Color.parseColor("#333333"));
      etMoney.setTextColor(Color.parseColor("#326941"));
      etMoney.setHintTextColor(Color.parseColor("#68333333"));

      etWishing.setHintTextColor(Color.parseColor("#68333333"));
      etWishing.setTextColor(Color.parseColor("#326941"));

      divider1.setBackgroundColor(Color.parseColor("#3d326941"));
      divider3.setBackgroundColor(Color.parseColor("#3d326941"));

      tvName.setHintTextColor(Color.parseColor("#333333"));
      tvName.setTextColor(Color.parseColor("#333333"));

      if (!isHeadReady) {
        ivAvatar.setImageResource(R.drawable.zfjhb_addfrirend_1);
      }

      ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) btn.getLayoutParams();
      params.width = (int) ScreenUtils.dp2px(getContext(), 144);
      params.height = (int) ScreenUtils.dp2px(getContext(), 68.0F);
      btn.setLayoutParams(params);
      btn.setBackgroundResource(R.drawable.bg_btn_send_hb_sty02);
    }

      currentStyle = style;

    updateBtnStatus();
  }
}
