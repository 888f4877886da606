/*
 * Holds in-game online parameters received as JSON text and turns them into a flat string map for
 * callers, expanding country codes through a fixed table built at class load.
 * updateSyvolorGameConfig parses the text into a fresh instance and replaces the single static
 * instance, filling defaults for anything missing. getIngameOnlineParams then renders that
 * instance with toMap on each call. The country table is static and shared, while the parsed
 * values live on the instance, so each update discards all earlier values. Callers must update
 * first; reading before any update returns null.
 */
package com.syvolor.paysdk.config;

import android.content.Context;

import com.lanvevex.common.IPublic;
import com.lanvevex.common.util.JsonUtil;
import com.lanvevex.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description----游戏内在线参数及国家列表
 */
public final class SyvolorGameConfig implements IPublic
{
	/**
	 * The last parsed configuration; each update replaces it wholesale, and getIngameOnlineParams
	 * reads it.
	 */
	private static SyvolorGameConfig sGameConfig = null;
	/**
	 * One row of the country table: a two-letter code, an international dialing code and a display
	 * name, filled through chained setters.
	 */
	private static class CountryInfo
	{
		private String countryCode;
		private int areaCode;
		private String countryName;

		/**
		 * Each setter returns this so a row can be built in one expression, as addCountry does.
		 */
		public final CountryInfo setCountryCode(String countryCode)
		{
			this.countryCode = countryCode;
			return this;
		}

		public final CountryInfo setAreaCode(int areaCode)
		{
			this.areaCode = areaCode;
			return this;
		}

		public final CountryInfo setCountryName(String countryName)
		{
			this.countryName = countryName;
			return this;
		}

		/**
		 * Writes the row under the keys countryCode, areaCode and country, so the name goes out as
		 * country. Example: the US row carries countryCode US, areaCode 1 and country United
		 * States.
		 */
		public final JSONObject toJson()
		{
			JSONObject obj = new JSONObject();

			try
			{
				// Each put has its own try, so one failing key does not drop the others.
				obj.put("countryCode", countryCode);
			} catch (Exception e)
			{

			}

			try
			{
				obj.put("areaCode", areaCode);
			} catch (Exception e)
			{

			}

			try
			{
				obj.put("country", countryName);
			} catch (Exception e)
			{

			}

			return obj;
		}

	}

	private SyvolorGameConfig()
	{

	}

	/**
	 * Keyed by two-letter code. This must stay declared above the static block: static
	 * initializers run in source order, and if it came later, addCountry's catch would swallow the
	 * NullPointerException and leave the table empty.
	 */
	private static final HashMap<String, CountryInfo> countrys = new HashMap<String, CountryInfo>();
	/**
	 * Login entry names in the order received, passed through as JSON array text; the default is
	 * FB, GUEST, ACCOUNT.
	 */
	private JSONArray loginList;
	/**
	 * Rendered as true or false text by toMap; it stays false unless the server value is above
	 * zero.
	 */
	private boolean enableActask = false;
	/**
	 * Either set from an explicit flag or derived from the buoy URL; see updateSyvolorGameConfig.
	 */
	private boolean enableFbfansIngame = false;
	/**
	 * A two-letter code looked up in the table by toMap; a code not in the table leaves the
	 * country key out of the map.
	 */
	private String country = "US";
	/**
	 * Holds raw codes only; toMap expands each known code into a full row.
	 */
	private JSONArray countryList;

	/**
	 * Adds or replaces the row for code. Several countries share a dialing code (1, 44, 7), which
	 * does no harm because the key is the two-letter code.
	 */
	private static void addCountry(String code, String name, int areaCode)
	{
		try
		{
			CountryInfo countryInfo = new CountryInfo()
					.setCountryCode(code)
					.setCountryName(name)
					.setAreaCode(areaCode);
			countrys.put(code, countryInfo);
		} catch (Exception e)
		{

		}
	}

	/**
	 * Builds the fixed table once at class load; display names are kept as written, several of
	 * them in a local language rather than English.
	 */
	static
	{
		addCountry("AF", "Afghanistan", 93);
		addCountry("AL", "Albania", 355);
		addCountry("DZ", "Algeria", 213);
		addCountry("AS", "American Samoa", 1);
		addCountry("AD", "Andorra", 376);
		addCountry("AO", "Angola", 244);
		addCountry("AI", "Anguilla", 1);
		addCountry("AG", "Antigua", 1);
		addCountry("AR", "Argentina", 54);
		addCountry("AM", "Armenia", 374);
		addCountry("AW", "Aruba", 297);
		addCountry("AU", "Australia", 61);
		addCountry("AT", "Austria", 43);
		addCountry("AZ", "Azerbaijan", 994);
		addCountry("BH", "Bahrain", 973);
		addCountry("BD", "Bangladesh", 880);
		addCountry("BB", "Barbados", 1);
		addCountry("BY", "Belarus", 375);
		addCountry("BE", "Belgium", 32);
		addCountry("BZ", "Belize", 501);
		addCountry("BJ", "Benin", 229);
		addCountry("BM", "Bermuda", 1);
		addCountry("BT", "Bhutan", 975);
		addCountry("BO", "Bolivia", 591);
		addCountry("BQ", "Bonaire, Sint Eustatius and Saba", 599);
		addCountry("BA", "Bosnia and Herzegovina", 387);
		addCountry("BW", "Botswana", 267);
		addCountry("BR", "Brazil", 55);
		addCountry("IO", "British Indian Ocean Territory", 246);
		addCountry("VG", "British Virgin Islands", 1);
		addCountry("BN", "Brunei", 673);
		addCountry("BG", "Bulgaria", 359);
		addCountry("BF", "Burkina Faso", 226);
		addCountry("BI", "Burundi", 257);
		addCountry("KH", "Cambodia", 855);
		addCountry("CM", "Cameroon", 237);
		addCountry("CA", "Canada", 1);
		addCountry("CV", "Cape Verde", 238);
		addCountry("KY", "Cayman Islands", 1);
		addCountry("CF", "Central African Republic", 236);
		addCountry("TD", "Chad", 235);
		addCountry("CL", "Chile", 56);
		addCountry("CN", "中国", 86);
		addCountry("CO", "Colombia", 57);
		addCountry("KM", "Comoros", 269);
		addCountry("CK", "Cook Islands", 682);
		addCountry("CR", "Costa Rica", 506);
		addCountry("CI", "Côte d'Ivoire", 225);
		addCountry("HR", "Croatia", 385);
		addCountry("CU", "Cuba", 53);
		addCountry("CW", "Curaçao", 599);
		addCountry("CY", "Cyprus", 357);
		addCountry("CZ", "Czech Republic", 420);
		addCountry("CD", "Democratic Republic of the Congo", 243);
		addCountry("DK", "Denmark", 45);
		addCountry("DJ", "Djibouti", 253);
		addCountry("DM", "Dominica", 1);
		addCountry("DO", "Dominican Republic", 1);
		addCountry("EC", "Ecuador", 593);
		addCountry("EG", "Egypt", 20);
		addCountry("SV", "El Salvador", 503);
		addCountry("GQ", "Equatorial Guinea", 240);
		addCountry("ER", "Eritrea", 291);
		addCountry("EE", "Estonia", 372);
		addCountry("ET", "Ethiopia", 251);
		addCountry("FK", "Falkland Islands", 500);
		addCountry("FO", "Faroe Islands", 298);
		addCountry("FM", "Federated States of Micronesia", 691);
		addCountry("FJ", "Fiji", 679);
		addCountry("FI", "Finland", 358);
		addCountry("FR", "France", 33);
		addCountry("GF", "French Guiana", 594);
		addCountry("PF", "French Polynesia", 689);
		addCountry("GA", "Gabon", 241);
		addCountry("GE", "Georgia", 995);
		addCountry("DE", "Deutsche", 49);
		addCountry("GH", "Ghana", 233);
		addCountry("GI", "Gibraltar", 350);
		addCountry("GR", "Greece", 30);
		addCountry("GL", "Greenland", 299);
		addCountry("GD", "Grenada", 1);
		addCountry("GP", "Guadeloupe", 590);
		addCountry("GU", "Guam", 1);
		addCountry("GT", "Guatemala", 502);
		addCountry("GG", "Guernsey", 44);
		addCountry("GN", "Guinea", 224);
		addCountry("GW", "Guinea-Bissau", 245);
		addCountry("GY", "Guyana", 592);
		addCountry("HT", "Haiti", 509);
		addCountry("HN", "Honduras", 504);
		addCountry("HK", "香港", 852);
		addCountry("HU", "Hungary", 36);
		addCountry("IS", "Iceland", 354);
		addCountry("IN", "India", 91);
		addCountry("ID", "Indonesia", 62);
		addCountry("IR", "Iran", 98);
		addCountry("IQ", "Iraq", 964);
		addCountry("IE", "Ireland", 353);
		addCountry("IM", "Isle Of Man", 44);
		addCountry("IL", "Israel", 972);
		addCountry("IT", "Italy", 39);
		addCountry("JM", "Jamaica", 1);
		addCountry("JP", "Japan", 81);
		addCountry("JE", "Jersey", 44);
		addCountry("JO", "Jordan", 962);
		addCountry("KZ", "Kazakhstan", 7);
		addCountry("KE", "Kenya", 254);
		addCountry("KI", "Kiribati", 686);
		addCountry("KW", "Kuwait", 965);
		addCountry("KG", "Kyrgyzstan", 996);
		addCountry("LA", "Laos", 856);
		addCountry("LV", "Latvia", 371);
		addCountry("LB", "Lebanon", 961);
		addCountry("LS", "Lesotho", 266);
		addCountry("LR", "Liberia", 231);
		addCountry("LY", "Libya", 218);
		addCountry("LI", "Liechtenstein", 423);
		addCountry("LT", "Lithuania", 370);
		addCountry("LU", "Luxembourg", 352);
		addCountry("MO", "澳門", 853);
		addCountry("MK", "Macedonia", 389);
		addCountry("MG", "Madagascar", 261);
		addCountry("MW", "Malawi", 265);
		addCountry("MY", "Malaysia", 60);
		addCountry("MV", "Maldives", 960);
		addCountry("ML", "Mali", 223);
		addCountry("MT", "Malta", 356);
		addCountry("MH", "Marshall Islands", 692);
		addCountry("MQ", "Martinique", 596);
		addCountry("MR", "Mauritania", 222);
		addCountry("MU", "Mauritius", 230);
		addCountry("YT", "Mayotte", 262);
		addCountry("MX", "Mexico", 52);
		addCountry("MD", "Moldova", 373);
		addCountry("MC", "Monaco", 377);
		addCountry("MN", "Mongolia", 976);
		addCountry("ME", "Montenegro", 382);
		addCountry("MS", "Montserrat", 1);
		addCountry("MA", "Morocco", 212);
		addCountry("MZ", "Mozambique", 258);
		addCountry("MM", "Myanmar", 95);
		addCountry("NA", "Namibia", 264);
		addCountry("NR", "Nauru", 674);
		addCountry("NP", "Nepal", 977);
		addCountry("NL", "Netherlands", 31);
		addCountry("NC", "New Caledonia", 687);
		addCountry("NZ", "New Zealand", 64);
		addCountry("NI", "Nicaragua", 505);
		addCountry("NE", "Niger", 227);
		addCountry("NG", "Nigeria", 234);
		addCountry("NU", "Niue", 683);
		addCountry("NF", "Norfolk Island", 672);
		addCountry("KP", "North Korea", 850);
		addCountry("MP", "Northern Mariana Islands", 1);
		addCountry("NO", "Norway", 47);
		addCountry("OM", "Oman", 968);
		addCountry("PK", "Pakistan", 92);
		addCountry("PW", "Palau", 680);
		addCountry("PS", "Palestine", 970);
		addCountry("PA", "Panama", 507);
		addCountry("PG", "Papua New Guinea", 675);
		addCountry("PY", "Paraguay", 595);
		addCountry("PE", "Peru", 51);
		addCountry("PH", "Philippines", 63);
		addCountry("PL", "Poland", 48);
		addCountry("PT", "Português", 351);
		addCountry("PR", "Puerto Rico", 1);
		addCountry("QA", "Qatar", 974);
		addCountry("CG", "Republic of the Congo", 242);
		addCountry("RE", "Réunion", 262);
		addCountry("RO", "Romania", 40);
		addCountry("RU", "Russia", 7);
		addCountry("RW", "Rwanda", 250);
		addCountry("SH", "Saint Helena", 290);
		addCountry("KN", "Saint Kitts and Nevis", 1);
		addCountry("PM", "Saint Pierre and Miquelon", 508);
		addCountry("VC", "Saint Vincent and the Grenadines", 1);
		addCountry("WS", "Samoa", 685);
		addCountry("SM", "San Marino", 378);
		addCountry("ST", "Sao Tome and Principe", 239);
		addCountry("SA", "Saudi Arabia", 966);
		addCountry("SN", "Senegal", 221);
		addCountry("RS", "Serbia", 381);
		addCountry("SC", "Seychelles", 248);
		addCountry("SL", "Sierra Leone", 232);
		addCountry("SG", "Singapore", 65);
		addCountry("SX", "Sint Maarten", 1);
		addCountry("SK", "Slovakia", 421);
		addCountry("SI", "Slovenia", 386);
		addCountry("SB", "Solomon Islands", 677);
		addCountry("SO", "Somalia", 252);
		addCountry("ZA", "South Africa", 27);
		addCountry("KR", "South Korea", 82);
		addCountry("SS", "South Sudan", 211);
		addCountry("ES", "Español", 34);
		addCountry("LK", "Sri Lanka", 94);
		addCountry("LC", "St. Lucia", 1);
		addCountry("SD", "Sudan", 249);
		addCountry("SR", "Suriname", 597);
		addCountry("SZ", "Swaziland", 268);
		addCountry("SE", "Sweden", 46);
		addCountry("CH", "Switzerland", 41);
		addCountry("SY", "Syria", 963);
		addCountry("TW", "台灣", 886);
		addCountry("TJ", "Tajikistan", 992);
		addCountry("TZ", "Tanzania", 255);
		addCountry("TH", "ไทย", 66);
		addCountry("BS", "The Bahamas", 1);
		addCountry("GM", "The Gambia", 220);
		addCountry("TL", "Timor-Leste", 670);
		addCountry("TG", "Togo", 228);
		addCountry("TK", "Tokelau", 690);
		addCountry("TO", "Tonga", 676);
		addCountry("TT", "Trinidad and Tobago", 1);
		addCountry("TN", "Tunisia", 216);
		addCountry("TR", "Turkey", 90);
		addCountry("TM", "Turkmenistan", 993);
		addCountry("TC", "Turks and Caicos Islands", 1);
		addCountry("TV", "Tuvalu", 688);
		addCountry("UG", "Uganda", 256);
		addCountry("UA", "Ukraine", 380);
		addCountry("AE", "United Arab Emirates", 971);
		addCountry("GB", "United Kingdom", 44);
		addCountry("US", "United States", 1);
		addCountry("UY", "Uruguay", 598);
		addCountry("VI", "US Virgin Islands", 1);
		addCountry("UZ", "Uzbekistan", 998);
		addCountry("VU", "Vanuatu", 678);
		addCountry("VE", "Venezuela", 58);
		addCountry("VN", "Tiếng Việt", 84);
		addCountry("WF", "Wallis and Futuna", 681);
		addCountry("EH", "Western Sahara", 212);
		addCountry("YE", "Yemen", 967);
		addCountry("ZM", "Zambia", 260);
	}

	/**
	 * Installs a new instance before parsing, so defaults replace every value from an earlier
	 * update, even when the new text fails to parse.
	 */
	public static void updateSyvolorGameConfig(String config)
	{
		sGameConfig = new SyvolorGameConfig();
		try
		{
			JSONObject json = new JSONObject(config);
			// Values above zero enable the flag; 0, negatives and the -1 default for a missing key
			// all disable it. Example: 2 gives true and 0 gives false.
			int enable = JsonUtil.getInt(json, "enable_actask", -1);
			sGameConfig.enableActask = enable > 0;

			// A result of -1 selects the fallback, whether the key is missing or explicitly -1: a
			// non-blank buoy_facebook_fans_url then turns the feature on.
			enable = JsonUtil.getInt(json, "enable_fbfans_ingame", -1);
			if (enable != -1)
			{
				sGameConfig.enableFbfansIngame = enable > 0;
			} else
			{
				String buoy = JsonUtil.getString(json, "buoy_facebook_fans_url", "");
				sGameConfig.enableFbfansIngame = !StringUtil.isBlank(buoy);
			}

			// The array is kept as given, with no check of its entries against known login names.
			sGameConfig.loginList = JsonUtil.getJSONArray(json,
					"loginlist",
					new JSONArray()
							.put("FB")
							.put("GUEST")
							.put("ACCOUNT"));

			// Entries are kept as raw codes; unknown codes are filtered later in toMap, not here.
			sGameConfig.countryList = JsonUtil.getJSONArray(json,
					"countrylist",
					new JSONArray()
							.put("US")
							.put("CN"));

			// Not checked against the table here, so an unknown code only surfaces later as a
			// missing country entry.
			sGameConfig.country = JsonUtil.getString(json,
					"country",
					"US");

		} catch (JSONException e)
		{
			// A JSONException leaves flags and country as set before it was thrown. When the text
			// itself doesn't parse, the flags stay false and country stays US. In either case both
			// lists are reset to the same defaults used above.
			e.printStackTrace();
			sGameConfig.loginList = new JSONArray()
					.put("FB")
					.put("GUEST")
					.put("ACCOUNT");
			sGameConfig.countryList = new JSONArray()
					.put("US")
					.put("CN");
		}

	}

	/**
	 * Produces string values only: the flags as true or false text, and country and the lists as
	 * JSON text.
	 */
	private Map<String, String> toMap(Context context)
	{
		Map<String, String> result = new HashMap<String, String>();

		result.put("enable_actask", Boolean.toString(enableActask));
		result.put("enable_fbfans_ingame", Boolean.toString(enableFbfansIngame));
		try
		{
			// For a code not in the table, get returns null and the call throws; the catch then
			// leaves the country key out. Example: country XX yields no country entry.
			result.put("country", countrys.get(country).toJson().toString());
		} catch (Exception e)
		{
		}

		// Passed through as JSON array text, for example the default list of FB, GUEST and
		// ACCOUNT.
		result.put("loginlist", loginList.toString());

		JSONArray countryListFull = new JSONArray();
		// Keeps list order and skips codes missing from the table. Example: US, ZZ, CN yields two
		// rows, US then CN.
		for (int i = 0; i < countryList.length(); i++)
		{
			try
			{
				String countryCode = countryList.getString(i);
				CountryInfo info = countrys.get(countryCode);
				if (info != null)
				{
					countryListFull.put(info.toJson());
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		result.put("countrylist", countryListFull.toString());

		return result;
	}

	public static Map<String, String> getIngameOnlineParams(Context context)
	{
		// Returns null until updateSyvolorGameConfig has been called at least once.
		if (sGameConfig == null)
			return null;

		// Builds a new map on every call, so callers may change it without touching the stored
		// configuration.
		return sGameConfig.toMap(context);

	}
}
