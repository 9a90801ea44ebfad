package com.jaldanix.stargamelogin;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.common.log.SGLog;
import com.common.parameter.JaldaNixURLMessage;
import com.common.utils.JaldaNixDeviceUtil;
import com.common.view.progressdialog.JaldaNixProgressDialogUtil;
import com.jaldanix.android.JaldaNix;
import com.jaldanix.android.JaldaNixUtil;

import java.util.HashMap;

class JaldaNixSGLoginCenterTwice$16
implements View.OnClickListener
{
  private final Context context;
  private final JaldaNix.ILemonLoginCenterListener lemonloginCenterListener;
  
  JaldaNixSGLoginCenterTwice$16(Context context, JaldaNix.ILemonLoginCenterListener lemonloginCenterListener)
  {
    this.context = context;
    this.lemonloginCenterListener = lemonloginCenterListener;
  }
  
  @Override
  public void onClick(View v)
  {
    JaldaNixProgressDialogUtil.getInstance().startProgressDialog(this.context);
    if (JaldaNixSGLoginCenterTwice.person_type == null)
    {
      HashMap<String, String> map = new HashMap<>();
      map = JaldaNix.db.select_lemonaccountTwiceNick();
      JaldaNixSGLoginCenterTwice.person_type = map.get("type");
      JaldaNixSGLoginCenterTwice.person_nick = map.get("nick");
      JaldaNixSGLoginCenterTwice.person_name = map.get("name");
      JaldaNixSGLoginCenterTwice.person_pwd = map.get("pwd");
      SGLog.i("默认：" + JaldaNixSGLoginCenterTwice.person_type);
      SGLog.i("默认：" + JaldaNixSGLoginCenterTwice.person_nick);
      SGLog.i("默认：" + JaldaNixSGLoginCenterTwice.person_name);
      SGLog.i("默认：" + (JaldaNixSGLoginCenterTwice.person_pwd == null ? null : "******"));
    }
    SGLog.i("person_type2:" + JaldaNixSGLoginCenterTwice.person_type);
    if (JaldaNixSGLoginCenterTwice.person_type != null)
    {
      if (JaldaNixSGLoginCenterTwice.lemontextView.getText().toString().trim() == null) {
        JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
      }
      if ((JaldaNixSGLoginCenterTwice.person_type.equals("lemon")) && (!JaldaNixSGLoginCenterTwice.person_name.equals("guest")))
      {
        Bundle parameters = new Bundle();
        parameters.putString("username", JaldaNixSGLoginCenterTwice.person_name);
        parameters.putString("password", JaldaNixSGLoginCenterTwice.person_pwd);
        JaldaNixDeviceUtil.getMobID(this.context);
        parameters.putString("mob_id", JaldaNixDeviceUtil.getMobID(this.context));
        parameters.putString("udid", JaldaNixDeviceUtil.getLocalDeviceId(this.context));
        parameters.putString("udid2", JaldaNix.LMGooggleID);
        parameters.putString("product_id", JaldaNix.GAME_ID);
        parameters.putString("cpsid", JaldaNix.UNION_ID);
        parameters.putString("game_code", JaldaNix.GAMECODE);
        parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
        parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
        parameters.putString("SDKVersion", "Android1.1.1");
        parameters.putString("clientVersion", JaldaNix.ClientVersion);
        parameters.putString("user_lang", JaldaNix.User_Lang);
        parameters.putString("domain", JaldaNixURLMessage.domain_P);
        JaldaNix.asyncRequest(JaldaNixURLMessage.API_LOGIN_URL, parameters, "POST", new LoginRequestListener(this.context, this.lemonloginCenterListener));
      }
      else if ((JaldaNixSGLoginCenterTwice.person_type.equals("guest")) || ((JaldaNixSGLoginCenterTwice.person_type.equals("lemon")) && (JaldaNixSGLoginCenterTwice.person_name.equals("guest"))))
      {
        // Guest account: registers by device mob id
        Bundle parameters = new Bundle();
        String mobId = JaldaNixDeviceUtil.getMobID(this.context);
        parameters.putString("mob_id", JaldaNixDeviceUtil.getMobID(this.context));
        parameters.putString("udid", JaldaNixDeviceUtil.getLocalDeviceId(this.context));
        parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
        parameters.putString("udid2", JaldaNix.LMGooggleID);
        parameters.putString("product_id", JaldaNix.GAME_ID);
        parameters.putString("cpsid", JaldaNix.UNION_ID);
        parameters.putString("game_code", JaldaNix.GAMECODE);
        parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
        parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
        parameters.putString("SDKVersion", "Android1.1.1");
        parameters.putString("clientVersion", JaldaNix.ClientVersion);
        parameters.putString("user_lang", JaldaNix.User_Lang);
        parameters.putString("domain", JaldaNixURLMessage.domain_P);
        parameters.putString("sign", JaldaNixUtil.md5(new StringBuilder(String.valueOf(mobId)).append(JaldaNix.GAMECODE).append(JaldaNixURLMessage.KEY).toString()));
        JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new JaldaNixGuestLoginListener(this.context, this.lemonloginCenterListener));
      }
      else if (JaldaNixSGLoginCenterTwice.person_type.equals("qqweibo"))
      {
        Bundle parameters = new Bundle();
        parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
        parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
        parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
        parameters.putString("expand_mark", "qq");
        parameters.putString("udid2", JaldaNix.LMGooggleID);
        parameters.putString("product_id", JaldaNix.GAME_ID);
        parameters.putString("cpsid", JaldaNix.UNION_ID);
        parameters.putString("game_code", JaldaNix.GAMECODE);
        parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
        parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
        parameters.putString("SDKVersion", "Android1.1.1");
        parameters.putString("clientVersion", JaldaNix.ClientVersion);
        parameters.putString("user_lang", JaldaNix.User_Lang);
        parameters.putString("domain", JaldaNixURLMessage.domain_P);
        parameters.putString("sign", JaldaNixUtil.md5(new StringBuilder(String.valueOf(JaldaNixSGLoginCenterTwice.person_name)).append(JaldaNix.GAMECODE).append(JaldaNixURLMessage.KEY).toString()));
        JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new JaldaNixQqWeiboLoginListener(this.context, this.lemonloginCenterListener));
      }
      else if (JaldaNixSGLoginCenterTwice.person_type.equals("sinaweibo"))
      {
        Bundle parameters = new Bundle();
        parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
        parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
        parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
        parameters.putString("expand_mark", "sina");
        parameters.putString("udid2", JaldaNix.LMGooggleID);
        parameters.putString("product_id", JaldaNix.GAME_ID);
        parameters.putString("cpsid", JaldaNix.UNION_ID);
        parameters.putString("game_code", JaldaNix.GAMECODE);
        parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
        parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
        parameters.putString("SDKVersion", "Android1.1.1");
        parameters.putString("clientVersion", JaldaNix.ClientVersion);
        parameters.putString("user_lang", JaldaNix.User_Lang);
        parameters.putString("domain", JaldaNixURLMessage.domain_P);
        parameters.putString("sign", JaldaNixUtil.md5(new StringBuilder(String.valueOf(JaldaNixSGLoginCenterTwice.person_name)).append(JaldaNix.GAMECODE).append(JaldaNixURLMessage.KEY).toString()));
        JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new JaldaNixSinaWeiboLoginListener(this.context, this.lemonloginCenterListener));
      }
      else if (JaldaNixSGLoginCenterTwice.person_type.equals("facebook"))
      {
        Bundle parameters = new Bundle();
        parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
        parameters.putString("expand_mark", "facebook");
        parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
        parameters.putString("sign", JaldaNixUtil.md5(new StringBuilder(String.valueOf(JaldaNixSGLoginCenterTwice.person_name)).append(JaldaNix.GAMECODE).append(JaldaNixURLMessage.KEY).toString()));
        parameters.putString("product_id", JaldaNix.GAME_ID);
        parameters.putString("cpsid", JaldaNix.UNION_ID);
        parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
        parameters.putString("game_code", JaldaNix.GAMECODE);
        parameters.putString("domain", JaldaNixURLMessage.domain_P);
        parameters.putString("user_lang", JaldaNix.User_Lang);
        parameters.putString("udid", JaldaNixDeviceUtil.getLocalDeviceId(this.context));
        parameters.putString("udid2", JaldaNix.LMGooggleID);
        parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
        parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
        parameters.putString("SDKVersion", "Android1.1.1");
        parameters.putString("clientVersion", JaldaNix.ClientVersion);
        JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new JaldaNixFacebookLoginListener(this.context, this.lemonloginCenterListener));
      }
      else if (JaldaNixSGLoginCenterTwice.person_type.equals("googleplus"))
      {
        Bundle parameters = new Bundle();
        parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
        parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
        parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
        parameters.putString("expand_mark", "googleplus");
        parameters.putString("udid2", JaldaNix.LMGooggleID);
        parameters.putString("product_id", JaldaNix.GAME_ID);
        parameters.putString("cpsid", JaldaNix.UNION_ID);
        parameters.putString("game_code", JaldaNix.GAMECODE);
        parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
        parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
        parameters.putString("SDKVersion", "Android1.1.1");
        parameters.putString("clientVersion", JaldaNix.ClientVersion);
        parameters.putString("user_lang", JaldaNix.User_Lang);
        parameters.putString("domain", JaldaNixURLMessage.domain_P);
        parameters.putString("sign", JaldaNixUtil.md5(new StringBuilder(String.valueOf(JaldaNixSGLoginCenterTwice.person_name)).append(JaldaNix.GAMECODE).append(JaldaNixURLMessage.KEY).toString()));
        JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new JaldaNixGooglePlusLoginListener(this.context, this.lemonloginCenterListener));
      }
      else if (JaldaNixSGLoginCenterTwice.person_type.equals("twitter"))
      {
        Bundle parameters = new Bundle();
        parameters.putString("mob_id", JaldaNixSGLoginCenterTwice.person_name);
        parameters.putString("access_token", JaldaNixSGLoginCenterTwice.person_pwd);
        parameters.putString("ip", JaldaNixDeviceUtil.getLocalIpAddress());
        parameters.putString("expand_mark", "twitter");
        parameters.putString("udid2", JaldaNix.LMGooggleID);
        parameters.putString("product_id", JaldaNix.GAME_ID);
        parameters.putString("cpsid", JaldaNix.UNION_ID);
        parameters.putString("game_code", JaldaNix.GAMECODE);
        parameters.putString("androidID", JaldaNixDeviceUtil.getLocalAndroidId(this.context));
        parameters.putString("mac", JaldaNixDeviceUtil.getLocalMacAddress(this.context));
        parameters.putString("SDKVersion", "Android1.1.1");
        parameters.putString("clientVersion", JaldaNix.ClientVersion);
        parameters.putString("user_lang", JaldaNix.User_Lang);
        parameters.putString("domain", JaldaNixURLMessage.domain_P);
        parameters.putString("sign", JaldaNixUtil.md5(new StringBuilder(String.valueOf(JaldaNixSGLoginCenterTwice.person_name)).append(JaldaNix.GAMECODE).append(JaldaNixURLMessage.KEY).toString()));
        JaldaNix.asyncRequest(JaldaNixURLMessage.API_FREGIST_URL, parameters, "POST", new JaldaNixTwitterLoginListener(this.context, this.lemonloginCenterListener));
      }
    }
    else
    {
      JaldaNixProgressDialogUtil.getInstance().stopProgressDialog();
    }
  }
}
