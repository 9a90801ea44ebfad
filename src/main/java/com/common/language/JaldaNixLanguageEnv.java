/*
 * Maps the device locale to a lowercase tag: zh and pt keep a region for two countries each,
 * English in any country gives "en", and any other locale gives its country code.
 */
package com.common.language;

import android.content.Context;

import com.common.log.SGLog;

import java.util.Locale;

/**
 *@category 获取语言环境
 **/
public class JaldaNixLanguageEnv {

	public static String getLanguageEnv(Context theContext) {
		Locale locale=theContext.getResources().getConfiguration().locale;
		String country=locale.getCountry().toLowerCase();
		String language=locale.getLanguage().toLowerCase();
		// 未匹配时返回国家代码
		String languageStr=country;
		SGLog.e("country:"+country);
		SGLog.e("language:"+language);
		if("zh".equals(language)){
			if("cn".equals(country)){
				languageStr="zh-cn";
			}else if("tw".equals(country)){
				languageStr="zh-tw";
			}
			
		}else if("pt".equals(language)){
			if("br".equals(country)){
				languageStr="pt-br";
			}else if("pt".equals(country)){
				languageStr="pt-pt";
			}
		}else if("en".equals(language)){
			languageStr="en";
		}
		// For example, zh_HK returns "hk" and th_TH returns "th".
		return languageStr;
	}
}
