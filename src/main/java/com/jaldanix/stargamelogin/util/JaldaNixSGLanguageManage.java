package com.jaldanix.stargamelogin.util;

import android.content.Context;
import android.widget.Button;

import com.common.resource.StarGameRhelper;

/**
 * Looks up UI strings by resource name through StarGameRhelper. Each key must exist in the app's
 * string resources under exactly this name, and renaming a resource means changing the literal
 * here. getString resolves in the context's current locale, so the text follows the device
 * language.
 */
public class JaldaNixSGLanguageManage {

	/**
	 * Only some keys carry the jaldanix_ prefix, so each literal must be copied exactly from the
	 * resource file rather than guessed from the method name.
	 */
	public static String LemonGameLanguagephoneRegistBtn(Context context) {
		String string_=context.getString(StarGameRhelper
				.getStringResIDByName(context, "jaldanix_phone_regist_btn"));;
		
		return string_;
	}
	/**
	 * Uses the same key as LemonGameLanguageEmailRegistBtn, so changing that string changes both.
	 */
	public static String LemonGameLanguageemailRegistBtn(Context context) {
		String string_=context.getString(StarGameRhelper
				.getStringResIDByName(context, "jaldanix_email_regist_btn"));;
		
		return string_;
	}
	
	public static String LemonGameLanguageLoginOtherAccount(Context context) {
		String string_=context.getString(StarGameRhelper
				.getStringResIDByName(context, "other_account_login"));;
		
		return string_;
	}

	public static String LemonGameLanguageBackTitle(Context context) {
		String string_=context.getString(StarGameRhelper
				.getStringResIDByName(context, "exit_yes_or_no"));;
		
		return string_;
	}
	public static String LemonGameLanguageDelTitle(Context context) {
		String string_=context.getString(StarGameRhelper
				.getStringResIDByName(context, "del_yes_or_no"));;
		
		return string_;
	}

	/**
	 * The key is the generic "sure", not one specific to going back.
	 */
	public static String LemonGameLanguageBackSure(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "sure"));
		return string_;
	}

	/**
	 * The key is the generic "cancel", not one specific to going back.
	 */
	public static String LemonGameLanguageBackCancelSure(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "cancel"));
		return string_;
	}
	
	public static String LemonGameLanguageFunctionIsError(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "function_is_error"));
		return string_;
	}
	
	public static String LemonGameLanguageMobileCodeReSend(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "code_re_send"));
		return string_;
	}
	public static String LemonGameLanguageMobileRegistNextStep(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "next_step"));
		return string_;
	}
	
	public static String LemonGameLanguageLoginEnterGame(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "login_enter_game"));
		return string_;
	}
	public static String LemonGameLanguageManageJaldaNixAccountLogin(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_account_begin"));
		return string_;
	}
	public static String LemonGameLanguageManageFastLogin(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "fast_begin_game"));
		return string_;
	}
	
	/**
	 * Passes the resource id to setText(int), which resolves it through the button's own context.
	 * Nothing is returned, and the button must not be null.
	 */
	public static void LemonGameLanguageManageBindAccount(Context context,Button btn) {
		btn.setText(StarGameRhelper.getStringResIDByName(context,
				"root_twice_bind_new_account"));
	}
	
	public static String LemonGameLanguageManageRegist(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "root_twice_regist_new_account"));
		return string_;
	}

	/**
	 * Sets the text by resource id, in the same way as LemonGameLanguageManageBindAccount.
	 */
	public static void LemonGameLanguageManageLogin(Context context,Button btn) {
		btn.setText(StarGameRhelper.getStringResIDByName(context, 
				"root_twice_login_beginGame"));
	}
	
	public static String LemonGameLanguageMobilePhoneInput(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "mobile_phone_input"));
		return string_;
	}
	
	/**
	 * Sets the text by resource id, in the same way as LemonGameLanguageManageBindAccount.
	 */
	public static void LemonGameLanguageMobileRegistBtn(Context context,Button btn) {
		btn.setText(StarGameRhelper.getStringResIDByName(context, 
				"mobile_regist_btn"));
	}
	
	/**
	 * Same key as LemonGameLanguageemailRegistBtn, but set on the button by id instead of
	 * returned.
	 */
	public static void LemonGameLanguageEmailRegistBtn(Context context,Button btn) {
		btn.setText(StarGameRhelper.getStringResIDByName(context, 
				"jaldanix_email_regist_btn"));
	}
	
	public static String LemonGameLanguageMobileCode(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "mobile_regist_Phonecode"));
		return string_;
	}
	
	public static String LemonGameLanguageEmail(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "mobile_regist_email_input"));
		return string_;
	}
	
	public static String LemonGameLanguageMobilePwd(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "mobile_regist_pwd"));
		return string_;
	}
	public static String LemonGameLanguageMobileRePwd(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "mobile_regist_repwd"));
		return string_;
	}
	
	public static String LemonGameLanguageMobilePhoneIsNUll(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_phone_isnull"));
		return string_;
	}
	
	public static String LemonGameLanguageManageInputName(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_input_name"));
		return string_;
	}
	
	public static String LemonGameLanguageManageInputPwd(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_input_pwd"));
		return string_;
	}
	
	public static String LemonGameLanguageManageAccountIsNull(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_accountPwd_isnull"));
		return string_;
	}
	
	public static String LemonGameLanguageManagePhoneNumberIsError(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_phone_is_error"));
		return string_;
	}
	
	public static String  LemonGameLanguageManageEmailIsError(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_email_is_error"));
		return string_;
	}
	
	
	/**
	 * Title and text pieces for the update dialog. Text1 and Text2 are placed before and after the
	 * version number.
	 */
	public static String  LemonGameLanguageManageVersionUpdateNotice(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_version_update_notice"));
		return string_;
	}
	public static String  LemonGameLanguageManageVersionUpdateNoticeText1(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_version_update_text1"));
		return string_;
	}
	public static String  LemonGameLanguageManageVersionUpdateNoticeText2(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_version_update_text2"));
		return string_;
	}
	public static String  LemonGameLanguageManageVersionUpdateNoticeOK(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_version_update_ok"));
		return string_;
	}
	public static String  LemonGameLanguageManageVersionUpdateNoticeCancel(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_version_update_cancel"));
		return string_;
	}
	
	/**
	 * Labels for the floating button come from the jaldanix_float_ keys that follow.
	 */
	public static String  StarFloatPermanentHidden(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_permanenthidden"));
		return string_;
	}
	
	public static String  StarFloatHidden(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_hidden"));
		return string_;
	}
	
	public static String  StarFloatPersonalcenter(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_personalcenter"));
		return string_;
	}
	
	public static String  StarFloatMessage(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_message"));
		return string_;
	}
	public static String  StarFloatMessageDissmiss(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_messagediss"));
		return string_;
	}
	public static String  StarFloatPermanentHiddenMessage(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_permanenthiddenmessage"));
		return string_;
	}
	
	public static String  StarFloatPrompt(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_prompt"));
		return string_;
	}
	public static String  StarFloatToast(Context context) {
		String string_= context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_toast"));
		return string_;
	}
	
}
