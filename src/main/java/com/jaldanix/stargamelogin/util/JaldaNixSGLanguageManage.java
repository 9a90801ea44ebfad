/*
 * Looks up the SDK's localized interface strings by resource name at run time through
 * StarGameRhelper. Most methods turn the id into text with context.getString and return it. The
 * few that take a Button pass the id to setText(int), so the button resolves the text itself.
 * Because each key is a string literal, renaming a resource means changing the matching literal
 * here by hand. The text follows whatever locale the context's resources carry.
 */
package com.jaldanix.stargamelogin.util;

import android.content.Context;
import android.widget.Button;

import com.common.resource.StarGameRhelper;

public class JaldaNixSGLanguageManage {

	/**
	 * Only some keys carry the jaldanix_ prefix, so each literal must be copied exactly from the
	 * resource file rather than guessed from the method name.
	 */
	public static String LemonGameLanguagephoneRegistBtn(Context context) {
		return context.getString(StarGameRhelper
				.getStringResIDByName(context, "jaldanix_phone_regist_btn"));
	}
	/**
	 * This uses the same key as LemonGameLanguageEmailRegistBtn below, but it returns the text,
	 * while that method writes it to a button.
	 */
	public static String LemonGameLanguageemailRegistBtn(Context context) {
		return context.getString(StarGameRhelper
				.getStringResIDByName(context, "jaldanix_email_regist_btn"));
	}
	
	public static String LemonGameLanguageLoginOtherAccount(Context context) {
		return context.getString(StarGameRhelper
				.getStringResIDByName(context, "other_account_login"));
	}

	/**
	 * The exit confirmation title reads exit_yes_or_no, and its confirm and cancel labels come
	 * from the sure and cancel keys below.
	 */
	public static String LemonGameLanguageBackTitle(Context context) {
		return context.getString(StarGameRhelper
				.getStringResIDByName(context, "exit_yes_or_no"));
	}
	public static String LemonGameLanguageDelTitle(Context context) {
		return context.getString(StarGameRhelper
				.getStringResIDByName(context, "del_yes_or_no"));
	}

	public static String LemonGameLanguageBackSure(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "sure"));
	}

	/**
	 * This reads the key cancel; together with LemonGameLanguageBackSure it supplies the confirm
	 * and cancel labels.
	 */
	public static String LemonGameLanguageBackCancelSure(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "cancel"));
	}
	
	public static String LemonGameLanguageFunctionIsError(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "function_is_error"));
	}
	
	public static String LemonGameLanguageMobileCodeReSend(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "code_re_send"));
	}
	public static String LemonGameLanguageMobileRegistNextStep(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "next_step"));
	}
	
	public static String LemonGameLanguageLoginEnterGame(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "login_enter_game"));
	}
	/**
	 * The key names here do not follow the method names: account login reads
	 * jaldanix_account_begin, and fast login reads fast_begin_game.
	 */
	public static String LemonGameLanguageManageJaldaNixAccountLogin(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_account_begin"));
	}
	public static String LemonGameLanguageManageFastLogin(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "fast_begin_game"));
	}
	
	/**
	 * Unlike most methods here, this writes the label straight to the button through
	 * Button.setText(int) and returns nothing.
	 */
	public static void LemonGameLanguageManageBindAccount(Context context,Button btn) {
		btn.setText(StarGameRhelper.getStringResIDByName(context,
				"root_twice_bind_new_account"));
	}
	
	/**
	 * This returns text from the same root_twice_ group that LemonGameLanguageManageBindAccount
	 * and LemonGameLanguageManageLogin apply directly to buttons.
	 */
	public static String LemonGameLanguageManageRegist(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "root_twice_regist_new_account"));
	}

	public static void LemonGameLanguageManageLogin(Context context,Button btn) {
		btn.setText(StarGameRhelper.getStringResIDByName(context, 
				"root_twice_login_beginGame"));
	}
	
	public static String LemonGameLanguageMobilePhoneInput(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "mobile_phone_input"));
	}
	
	/**
	 * This is the button-setting form for mobile registration and reads mobile_regist_btn. The
	 * returning form, LemonGameLanguagephoneRegistBtn, reads a different key,
	 * jaldanix_phone_regist_btn.
	 */
	public static void LemonGameLanguageMobileRegistBtn(Context context,Button btn) {
		btn.setText(StarGameRhelper.getStringResIDByName(context, 
				"mobile_regist_btn"));
	}
	
	/**
	 * This shares jaldanix_email_regist_btn with LemonGameLanguageemailRegistBtn. Only the letter
	 * case of the method names tells the two apart, and this one writes to the button.
	 */
	public static void LemonGameLanguageEmailRegistBtn(Context context,Button btn) {
		btn.setText(StarGameRhelper.getStringResIDByName(context, 
				"jaldanix_email_regist_btn"));
	}
	
	/**
	 * Resource names are case-sensitive, so the capital P in mobile_regist_Phonecode must match
	 * the resource file exactly.
	 */
	public static String LemonGameLanguageMobileCode(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "mobile_regist_Phonecode"));
	}
	
	/**
	 * The email prompt is stored under the mobile_regist_ prefix with the other registration
	 * fields, not under an email prefix.
	 */
	public static String LemonGameLanguageEmail(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "mobile_regist_email_input"));
	}
	
	public static String LemonGameLanguageMobilePwd(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "mobile_regist_pwd"));
	}
	public static String LemonGameLanguageMobileRePwd(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "mobile_regist_repwd"));
	}
	
	public static String LemonGameLanguageMobilePhoneIsNUll(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_phone_isnull"));
	}
	
	/**
	 * The com_jaldanix_ input keys cover the account name prompt, the password prompt and the
	 * empty-field message that follows.
	 */
	public static String LemonGameLanguageManageInputName(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_input_name"));
	}
	
	public static String LemonGameLanguageManageInputPwd(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_input_pwd"));
	}
	
	public static String LemonGameLanguageManageAccountIsNull(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_accountPwd_isnull"));
	}
	
	public static String LemonGameLanguageManagePhoneNumberIsError(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_phone_is_error"));
	}
	
	public static String  LemonGameLanguageManageEmailIsError(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_email_is_error"));
	}
	
	
	/**
	 * JaldaNixSGVersionManage.showAlert reads this as the update dialog's title, Text1 and Text2
	 * as the two halves of its message, and the OK text as its only button.
	 */
	public static String  LemonGameLanguageManageVersionUpdateNotice(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_version_update_notice"));
	}
	/**
	 * Text1 and Text2 sit on either side of the version number in the dialog message, so together
	 * they must read as one sentence around it.
	 */
	public static String  LemonGameLanguageManageVersionUpdateNoticeText1(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_version_update_text1"));
	}
	public static String  LemonGameLanguageManageVersionUpdateNoticeText2(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_version_update_text2"));
	}
	public static String  LemonGameLanguageManageVersionUpdateNoticeOK(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_version_update_ok"));
	}
	public static String  LemonGameLanguageManageVersionUpdateNoticeCancel(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "com_jaldanix_version_update_cancel"));
	}
	
	/**
	 * Labels for the floating button come from the jaldanix_float_ keys that follow.
	 */
	public static String  StarFloatPermanentHidden(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_permanenthidden"));
	}
	
	public static String  StarFloatHidden(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_hidden"));
	}
	
	public static String  StarFloatPersonalcenter(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_personalcenter"));
	}
	
	public static String  StarFloatMessage(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_message"));
	}
	public static String  StarFloatMessageDissmiss(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_messagediss"));
	}
	public static String  StarFloatPermanentHiddenMessage(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_permanenthiddenmessage"));
	}
	
	public static String  StarFloatPrompt(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_prompt"));
	}
	public static String  StarFloatToast(Context context) {
		return context.getString(StarGameRhelper.getStringResIDByName(
				context, "jaldanix_float_toast"));
	}
	
}
