/*
 * Imports a preset configuration file that arrives encrypted in the app's external files directory
 * and applies it to the launcher's stored settings. checkPresetXml finds the preset and has
 * transformFile Base64-decode and decrypt it into a temporary file. It then asks isPresetChanged
 * whether the file's update day and time differ from those last stored, and only then lets the
 * temporary file take the place of bhs.xml in internal storage. readPresetXml parses that bhs.xml
 * and writes admin, home, shortcut and simple-button preferences from it. encrypt and decrypt
 * share one DESede key and algorithm string, so a change to one must be mirrored in the other for
 * files to round-trip.
 */
package jp.norvemex.mb.bhssimple;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import jp.norvemex.mb.bhssimple.compat.UserHandleCompat;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static helpers and no fields; every call works from files on disk and from preference
 * wrappers it creates for that call.
 */
public class PresetXmlSetting {

	/**
	 * Returns true when the update_day and update_time strings in the given XML name a moment
	 * different from the one stored in PrefAdminSettings; a missing file, a parse failure or any
	 * caught exception yields false.
	 */
	public static boolean isPresetChanged(Context context, File xmlFile) {
		PrefAdminSettings settings = new PrefAdminSettings(context);
		boolean result = false;
		try {
			if (xmlFile.exists()) {
				FileInputStream fis = new FileInputStream(xmlFile);
				XmlPullParser xmlPull = Xml.newPullParser();
				xmlPull.setInput(fis, "UTF-8");
				int eventType = xmlPull.getEventType();
				String newUpdateDay = null;
				String newUpdateTime = null;
				// Scans start tags until both values are found, and the break stops parsing there,
				// so the rest of the document is never read.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						String tagName = xmlPull.getName();
						if (tagName.equals("string")) {
							String nameAttr = xmlPull.getAttributeValue(null, "name");
							// A string tag without a name attribute leaves nameAttr null and
							// throws NullPointerException here, which the outer catch turns into a
							// false result.
							if (nameAttr.equals("update_day")) {
								// Parsing and then formatting normalises the day to zero-padded
								// yyyy/MM/dd, the same form readPresetXml stores, so equal moments
								// compare equal below.
								DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
								Date nd = dateFormat.parse(xmlPull.nextText());
								newUpdateDay = dateFormat.format(nd);
							} else if (nameAttr.equals("update_time")) {
								// For example "9:5" parses with HH:mm and is kept as "09:05".
								DateFormat dateFormat = new SimpleDateFormat("HH:mm");
								Date nd = dateFormat.parse(xmlPull.nextText());
								newUpdateTime = dateFormat.format(nd);
							}
							if ((newUpdateDay != null) && (newUpdateTime != null)) {
								break;
							}
						}
					}
					eventType = xmlPull.next();
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				// If either tag was absent its variable is still null and the joined text, such as
				// "null 09:05", fails to parse, ending in the ParseException catch and a false
				// result.
				Date newDate = sdf.parse(newUpdateDay + " " + newUpdateTime);
				Date oldDate;
				try {
					// Stored values that fail to parse fall back to a fixed early moment, so the
					// preset counts as changed unless it carries that same moment.
					oldDate = sdf.parse(settings.getUpdateDay() + " "
							+ settings.getUpdateTime());
				} catch (ParseException e) {
					Log.e("BHSSimple", "ParseException old date");
					oldDate = sdf.parse("1900/01/01 00:00");
				}

				// Any difference counts, so a preset with an earlier moment than the stored one is
				// also treated as changed.
				if (newDate.compareTo(oldDate) != 0)
					result = true;
				Log.d("BHSSimple", "XML Old: " + oldDate.toString());
				Log.d("BHSSimple", "XML New: " + newDate.toString());

				fis.close();
			}
		} catch (FileNotFoundException e) {
			Log.e("BHSSimple", "FileNotFoundException");
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Log.e("BHSSimple", "XmlPullParserException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("BHSSimple", "IOException");
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e("BHSSimple", "NullPointerException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Log.e("BHSSimple", "IllegalArgumentException");
			e.printStackTrace();
		} catch (ParseException e) {
			Log.e("BHSSimple", "ParseException");
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Encrypts the string's bytes with DESede using the provider's default mode and padding,
	 * returning raw cipher bytes, or null after logging any cryptographic failure.
	 */
	public static byte[] encrypt(String inputText) {
	     try {
	       // getBytes uses the platform default charset; transformFile passes in text it has
	       // already decoded as UTF-8.
	       byte[] plainTextBytes = inputText.getBytes();
	       String rawKey = "PLACEHOLDER_DESEDE_KEY24";

	       SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance("DESede");
	       // DESedeKeySpec takes the first 24 bytes of the key bytes as the three DES keys and
	       // throws InvalidKeyException when fewer are given.
	       SecretKey sKey = sKeyFactory.generateSecret(new DESedeKeySpec(rawKey.getBytes()));

	       // With no explicit mode or padding the provider picks them, so encrypting and
	       // decrypting providers must agree for data to round-trip.
	       Cipher encodeCipher = Cipher.getInstance("DESede");
	      encodeCipher.init(Cipher.ENCRYPT_MODE, sKey);

	       return encodeCipher.doFinal(plainTextBytes);
	     } catch (NoSuchAlgorithmException e) {
	      Log.e("BHSSimple", "NoSuchAlgorithmException");
	      e.printStackTrace();
	     } catch (InvalidKeyException e) {
	      Log.e("BHSSimple", "InvalidKeyException");
	      e.printStackTrace();
	     } catch (InvalidKeySpecException e) {
	      Log.e("BHSSimple", "InvalidKeySpecException");
	      e.printStackTrace();
	     } catch (NoSuchPaddingException e) {
	      Log.e("BHSSimple", "NoSuchPaddingException");
	      e.printStackTrace();
	     } catch (IllegalBlockSizeException e) {
	      Log.e("BHSSimple", "IllegalBlockSizeException");
	      e.printStackTrace();
	     } catch (BadPaddingException e) {
	      Log.e("BHSSimple", "BadPaddingException");
	      e.printStackTrace();
	     }
	     // Reached only after a caught exception, so callers must handle a null result.
	     return null;
	}

	/**
	 * Returns true only when a preset was decrypted, found to carry a different timestamp and
	 * renamed into bhs.xml; every other path returns false.
	 */
	public static boolean checkPresetXml(Context context) {
		File presetXml = null;
		// Without an external files directory there is nowhere to look, so nothing is imported.
		if (context.getExternalFilesDir(null) == null) {
			Log.d("BHSSimple", "External Dir not found");
			return false;
		}
		// Takes the first match in listFiles order, which the platform does not define, so with
		// several presets present any one of them may be chosen.
		for (File file : new File(context.getExternalFilesDir(null).getPath()).listFiles()) {
			// Accepts bhs.xml or bhs_ followed by exactly 13 digits, e.g. bhs_0000000000001.xml;
			// bhs_12.xml does not match.
			if (file.getName().matches("bhs(_[0-9]{13})?\\.xml")) {
				Log.d("BHSSimple", "Found PresetXml: " + file.getPath());
				presetXml = file;
				break;
			}
		}
		if (presetXml != null) {
			// The decrypted copy is written to internal storage rather than next to the preset in
			// the external directory.
			File tmpFile = new File(context.getFilesDir() + "/" + "bhs_tmp.xml");
			// The preset file is kept when it can't be read, decoded or decrypted.
			if (transformFile(false, presetXml.getPath(), tmpFile.getPath()) && !presetXml.delete())
				Log.e("BHSSimple", "PresetFile delete Failure!");
			// If decryption failed the temporary file may be missing or hold no update tags, and
			// this check then yields false.
			if (isPresetChanged(context, tmpFile)) {
				File bhsXml = new File(context.getFilesDir() + "/" + "bhs.xml");
				// The existing bhs.xml is removed first so the temporary file can take its name.
				if (bhsXml.exists()) bhsXml.delete();
				if (tmpFile.renameTo(bhsXml)) return true;
				else Log.e("BHSSimple", "PresetFile rename Failure!");
			}
			// Removes the temporary file on the paths that did not rename it: an unchanged preset
			// or a failed rename.
			if (tmpFile.exists()) tmpFile.delete();
		}
		return false;
	}

	/**
	 * Reverses encrypt with the same key and algorithm and builds a String from the plain bytes in
	 * the platform default charset; a wrong key or corrupted input is logged and yields null.
	 */
	public static String decrypt(byte[] encryptedData) {
	     try {
	       String rawKey = "PLACEHOLDER_DESEDE_KEY24";

	       SecretKeyFactory sKeyFactory = SecretKeyFactory.getInstance("DESede");
	       SecretKey sKey = sKeyFactory.generateSecret(new DESedeKeySpec(rawKey.getBytes()));

	       Cipher decodeCipher = Cipher.getInstance("DESede");
	      decodeCipher.init(Cipher.DECRYPT_MODE, sKey);

	       return new String(decodeCipher.doFinal(encryptedData));
	     } catch (NoSuchAlgorithmException e) {
	      Log.e("BHSSimple", "NoSuchAlgorithmException");
	      e.printStackTrace();
	     } catch (InvalidKeyException e) {
	      Log.e("BHSSimple", "InvalidKeyException");
	      e.printStackTrace();
	     } catch (InvalidKeySpecException e) {
	      Log.e("BHSSimple", "InvalidKeySpecException");
	      e.printStackTrace();
	     } catch (NoSuchPaddingException e) {
	      Log.e("BHSSimple", "NoSuchPaddingException");
	      e.printStackTrace();
	     } catch (IllegalBlockSizeException e) {
	      Log.e("BHSSimple", "IllegalBlockSizeException");
	      e.printStackTrace();
	     } catch (BadPaddingException e) {
	      Log.e("BHSSimple", "BadPaddingException");
	      e.printStackTrace();
	     }
	     return null;
	}

	/**
	 * Converts a file in either direction: with isNotYetEncrypted true it encrypts the UTF-8 text
	 * and writes it Base64-encoded, and with false it Base64-decodes, decrypts and writes UTF-8
	 * text. A null output overwrites the input in place; a null input or any exception returns
	 * false.
	 */
	public static Boolean transformFile(boolean isNotYetEncrypted, String input, String output) {
		boolean complete = false;
		String destFileName;
		if (input != null) {
			try {
				String readFileData = null;
				FileInputStream inFile = null;
				FileOutputStream outFile = null;
				byte[] fileByteDatas = null;
				if (output != null) {
					destFileName = output;
				} else {
					destFileName = input;
				}
				inFile = new FileInputStream(input);
				// available() is taken as the file size and a single read() fills the buffer, so
				// the whole file is expected to arrive in that one read.
				int fileSize = inFile.available();
				if (isNotYetEncrypted) {
					fileByteDatas = new byte[fileSize];
					inFile.read(fileByteDatas);
				} else {
					byte[] readFileByte = new byte[fileSize];
					inFile.read(readFileByte);
					String readFileDatas = new String(readFileByte);
					// Decoding with the same DEFAULT flag that the encrypt branch uses for
					// encoding keeps the two directions symmetric.
					fileByteDatas = Base64.decode(readFileDatas, Base64.DEFAULT);
				}
				// The input is closed before the output opens, which lets the output be the same
				// file, or null, without cutting off data still to be read.
				inFile.close();
				// Opening the stream creates or truncates the destination before the conversion
				// runs, so a conversion failure leaves it empty while false is returned.
				outFile = new FileOutputStream(destFileName);
				if (isNotYetEncrypted) {
					String readFileString = new String(fileByteDatas, "UTF-8");
					// encrypt returns null on failure; Base64.encode then throws
					// NullPointerException, which the generic catch handles, so complete stays
					// false.
					fileByteDatas = encrypt(readFileString);
					fileByteDatas = Base64.encode(fileByteDatas, Base64.DEFAULT);
					outFile.write(fileByteDatas);
					outFile.close();
					complete = true;
				} else {
					// A null result from decrypt makes getBytes throw NullPointerException, which
					// the final catch handles.
					readFileData = decrypt(fileByteDatas);
					outFile.write(readFileData.getBytes("UTF-8"));
					outFile.close();
					complete = true;
				}
			} catch (IOException e) {
				Log.e("BHSSimple", "IOException");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				Log.e("BHSSimple", "IllegalArgumentException");
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("BHSSimple", "Exception");
				e.printStackTrace();
			}
		}
		return complete;
	}

	/**
	 * Parses bhs.xml from internal storage and writes its settings into PrefAdminSettings,
	 * PrefHomeSettings and SelectAppPreference. Values are collected into locals first and written
	 * only after the whole file parses, so a missing file or any caught exception returns early
	 * with no preference changed.
	 */
	public static void readPresetXml(Context context) {
		// Per-device keys carry Build.MODEL as a prefix, so on a device whose model is ABC only
		// entries such as ABC_simple_app_package_name apply and other models' entries are skipped.
		String currentModel = Build.MODEL;
		Log.d("BHSSimple", "Model Name: " + currentModel);

		// Twelve shortcut slots indexed by show number minus one; an empty string marks a slot
		// with no shortcut.
		String[] shortcutPackageNames = new String[12];
		Arrays.fill(shortcutPackageNames, "");
		// These three lists fill in document order and pair by index, so the i-th package,
		// activity and show number together describe one shortcut.
		List<String> shortcutPackages = new ArrayList<String>();
		List<String> shortcutActivitys = new ArrayList<String>();
		List<Integer> shortcutScreenNos = new ArrayList<Integer>();
		// Six simple buttons: names default to null, icons to 0 and chooser flags to false unless
		// the file overrides them.
		String[] simpleButtonNames = new String[6];
		Arrays.fill(simpleButtonNames, null);
		Integer[] simpleButtonIcons = new Integer[6];
		Arrays.fill(simpleButtonIcons, 0);
		Boolean[] simpleChooserFlags = new Boolean[6];
		Arrays.fill(simpleChooserFlags, false);
		List<String> simpleButton1Packages = new ArrayList<String>();
		List<String> simpleButton2Packages = new ArrayList<String>();
		List<String> simpleButton3Packages = new ArrayList<String>();
		List<String> simpleButton4Packages = new ArrayList<String>();
		List<String> simpleButton5Packages = new ArrayList<String>();
		List<String> simpleButton6Packages = new ArrayList<String>();
		// Keys 0 to 5 let the final loop fetch each button's package and activity lists by button
		// index.
		SparseArray<List<String>> simpleButtonPackages = new SparseArray<List<String>>();
		simpleButtonPackages.put(0, simpleButton1Packages);
		simpleButtonPackages.put(1, simpleButton2Packages);
		simpleButtonPackages.put(2, simpleButton3Packages);
		simpleButtonPackages.put(3, simpleButton4Packages);
		simpleButtonPackages.put(4, simpleButton5Packages);
		simpleButtonPackages.put(5, simpleButton6Packages);
		List<String> simpleButton1Activitys = new ArrayList<String>();
		List<String> simpleButton2Activitys = new ArrayList<String>();
		List<String> simpleButton3Activitys = new ArrayList<String>();
		List<String> simpleButton4Activitys = new ArrayList<String>();
		List<String> simpleButton5Activitys = new ArrayList<String>();
		List<String> simpleButton6Activitys = new ArrayList<String>();
		SparseArray<List<String>> simpleButtonActivitys = new SparseArray<List<String>>();
		simpleButtonActivitys.put(0, simpleButton1Activitys);
		simpleButtonActivitys.put(1, simpleButton2Activitys);
		simpleButtonActivitys.put(2, simpleButton3Activitys);
		simpleButtonActivitys.put(3, simpleButton4Activitys);
		simpleButtonActivitys.put(4, simpleButton5Activitys);
		simpleButtonActivitys.put(5, simpleButton6Activitys);
		// These defaults are written to preferences just like parsed values, so a key the file
		// omits resets that setting rather than keeping the stored one.
		String mUpdateDay = "1900/01/01";
		String mUpdateTime = "00:00";
		String mAdminPass = null;
		boolean mHomeEditAuthority = false;
		boolean mSettingsAuthority = false;
		int mHomeTheme = Const.COMMON_DEF_HOME_THEME_TYPE_1;
		int mHomeLayoutType = Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_1;
		int sideScreenLeft = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR;
		int sideScreenRight = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
		try {
			File file = new File(context.getFilesDir() + "/" + "bhs.xml");
			if (!file.exists()) return;
			FileInputStream fis = new FileInputStream(file);
			XmlPullParser xmlPull = Xml.newPullParser();
			xmlPull.setInput(fis, "UTF-8");
			int eventType = xmlPull.getEventType();
			// name of the current array, or of the current single value
			String nameAttr = null;
			// Items carry no name of their own and are routed by the name of the array tag seen
			// last.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = xmlPull.getName();
					if (tagName.equals("string-array")) {
						nameAttr = xmlPull.getAttributeValue(null, "name");
					} else if (tagName.equals("integer-array")) {
						nameAttr = xmlPull.getAttributeValue(null, "name");
					} else if (tagName.equals("item")) {
						// An item before any named tag leaves nameAttr null, and the
						// NullPointerException that follows aborts the import with nothing saved.
						String valueText = xmlPull.nextText();
						// Only the simple_app and simple_buttonN arrays further down are
						// collected; every other model-prefixed array is read without effect.
						if (nameAttr.equals(currentModel + "_app_name")) {
							// not applied
						} else if (nameAttr.equals(currentModel + "_package_name")) {
						} else if (nameAttr.equals(currentModel + "_activity_name")) {
						} else if (nameAttr.equals(currentModel + "_screen_no")) {
						} else if (nameAttr.equals(currentModel + "_show_no")) {
						} else if (nameAttr.equals(currentModel + "_dog_app_name")) {
						} else if (nameAttr.equals(currentModel + "_dog_package_name")) {
						} else if (nameAttr.equals(currentModel + "_dog_activity_name")) {
						} else if (nameAttr.equals(currentModel + "_dog_position_no")) {
						} else if (nameAttr.equals(currentModel + "_simple_app_name")) {
						} else if (nameAttr.equals(currentModel + "_simple_app_package_name")) {
							shortcutPackages.add(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_app_activity_name")) {
							shortcutActivitys.add(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_app_show_no")) {
							// Show numbers 1 to 12 select a slot, and non-numeric text leaves 0,
							// which fails the test. A rejected number is not added, so this list
							// ends up shorter than the others and every shortcut is removed later:
							// three packages and activities with one show number of 13 give sizes
							// 3, 3 and 2.
							int showNo = 0;
							try {
								showNo = Integer.valueOf(valueText);
							} catch (NumberFormatException e) {
								Log.e("BHSSimple", "XML simple_app_show_no Format Error: " + valueText);
							}
							if ((showNo >= 1) && (showNo <= 12)) shortcutScreenNos.add(showNo);
							else Log.e("BHSSimple", "XML simple_app_show_no Format Error: " + valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button1_package_name")) {
							simpleButton1Packages.add(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button1_activity_name")) {
							simpleButton1Activitys.add(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button2_package_name")) {
							simpleButton2Packages.add(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button2_activity_name")) {
							simpleButton2Activitys.add(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button3_package_name")) {
							simpleButton3Packages.add(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button3_activity_name")) {
							simpleButton3Activitys.add(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button4_package_name")) {
							simpleButton4Packages.add(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button4_activity_name")) {
							simpleButton4Activitys.add(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button5_package_name")) {
							simpleButton5Packages.add(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button5_activity_name")) {
							simpleButton5Activitys.add(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button6_package_name")) {
							simpleButton6Packages.add(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button6_activity_name")) {
							simpleButton6Activitys.add(valueText);
						}
					} else if (tagName.equals("string") || tagName.equals("integer")
							|| tagName.equals("bool")) {
						// A single-value tag without a name makes the equals calls below throw,
						// aborting the import.
						nameAttr = xmlPull.getAttributeValue(null, "name");
						String valueText = xmlPull.nextText();
						// Unparsable dates or times throw ParseException and abort the whole
						// import, so no setting is written.
						if (nameAttr.equals("update_day")) {
							DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
							Date nd = dateFormat.parse(valueText);
							mUpdateDay = dateFormat.format(nd);
						} else if (nameAttr.equals("update_time")) {
							DateFormat dateFormat = new SimpleDateFormat("HH:mm");
							Date nd = dateFormat.parse(valueText);
							mUpdateTime = dateFormat.format(nd);
						} else if (nameAttr.equals("password")) {
							// Empty text or the word null clears the password; otherwise 4 to 16
							// digits are required, so "1234" is kept while "123" or "12a4" is
							// logged and the earlier value stays.
							if (valueText.equals("") || valueText.equals("null")) mAdminPass = null;
							else if (valueText.matches("[0-9]{4,16}")) mAdminPass = valueText;
							else Log.e("BHSSimple", "XML Password Format Error");
						} else if (nameAttr.equals("homeedit_authority")) {
							// Boolean.valueOf gives true only for "true" in any letter case; any
							// other text, including "1", gives false.
							mHomeEditAuthority = Boolean.valueOf(valueText);
						} else if (nameAttr.equals("settings_authority")) {
							mSettingsAuthority = Boolean.valueOf(valueText);
						} else if (nameAttr.equals("wallpaper_authority")
								|| nameAttr.equals("theme_authority")
								|| nameAttr.equals("layout_authority")
								|| nameAttr.equals("side_screen_authority")
								|| nameAttr.equals("auto_update")) {
							// not applied
						} else if (nameAttr.equals("theme_no")) {
							// Non-numeric text leaves type at 0, which reaches the default branch,
							// so the theme keeps its earlier value.
							int type = 0;
							try {
								type = Integer.valueOf(valueText);
							} catch (NumberFormatException e) {
								Log.e("BHSSimple", "XML theme_no Format Error: " + valueText);
							}
							switch (type) {
							case 1:
								mHomeTheme = Const.COMMON_DEF_HOME_THEME_TYPE_1;
								break;
							case 2:
								mHomeTheme = Const.COMMON_DEF_HOME_THEME_TYPE_2;
								break;
							case 3:
								mHomeTheme = Const.COMMON_DEF_HOME_THEME_TYPE_3;
								break;
							default:
								Log.e("BHSSimple", "XML theme_no Format Error: " + valueText);
							}
						} else if (nameAttr.equals("layout_no")) {
							// Layout numbers are shifted: 2 selects SIMPLE_TYPE_1 and 3 selects
							// SIMPLE_TYPE_2, while non-numeric text becomes 0 and is only logged.
							int type = 0;
							try {
								type = Integer.valueOf(valueText);
							} catch (NumberFormatException e) {
								Log.e("BHSSimple", "XML layout_no Format Error: " + valueText);
							}
							switch (type) {
							case 1:
								// accepted, keeps the current layout
								break;
							case 2:
								mHomeLayoutType = Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_1;
								break;
							case 3:
								mHomeLayoutType = Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2;
								break;
							default:
								Log.e("BHSSimple", "XML layout_no Format Error: " + valueText);
							}
						} else if (nameAttr.equals("left_screen_no")) {
							// Unlike theme and layout, 0 is a valid number here, so non-numeric
							// text falls back to 0 and turns the left screen off; numbers 1, 2 and
							// 3 all select the same call-history screen.
							int type = 0;
							try {
								type = Integer.valueOf(valueText);
							} catch (NumberFormatException e) {
								Log.e("BHSSimple", "XML left_screen_no Format Error: " + valueText);
							}
							switch (type) {
							case 0:
								sideScreenLeft = Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN;
								break;
							case 1:
								sideScreenLeft = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
								break;
							case 2:
								sideScreenLeft = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
								break;
							case 3:
								sideScreenLeft = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
								break;
							case 4:
								sideScreenLeft = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR;
								break;
							case 5:
								sideScreenLeft = Const.COMMON_DEF_SIDE_SCREEN_TYPE_MEMO;
								break;
							default:
								Log.e("BHSSimple", "XML left_screen_no Format Error: " + valueText);
							}
						} else if (nameAttr.equals("right_screen_no")) {
							// Same mapping as the left side, including non-numeric text turning
							// the screen off through 0.
							int type = 0;
							try {
								type = Integer.valueOf(valueText);
							} catch (NumberFormatException e) {
								Log.e("BHSSimple", "XML right_screen_no Format Error: " + valueText);
							}
							switch (type) {
							case 0:
								sideScreenRight = Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN;
								break;
							case 1:
								sideScreenRight = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
								break;
							case 2:
								sideScreenRight = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
								break;
							case 3:
								sideScreenRight = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
								break;
							case 4:
								sideScreenRight = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR;
								break;
							case 5:
								sideScreenRight = Const.COMMON_DEF_SIDE_SCREEN_TYPE_MEMO;
								break;
							default:
								Log.e("BHSSimple", "XML right_screen_no Format Error: " + valueText);
							}
						} else if (nameAttr.equals(currentModel + "_simple_button1_name")) {
							simpleButtonNames[0] = valueText;
						} else if (nameAttr.equals(currentModel + "_simple_button1_icon")) {
							// Icons 0 to 20 are accepted, so non-numeric text becomes 0 and is
							// stored as icon 0, while 21 or -1 is logged and the default kept.
							int num = 0;
							try {
								num = Integer.valueOf(valueText);
							} catch (NumberFormatException e) {
								Log.e("BHSSimple", "XML simple_button1_icon Format Error: " + valueText);
							}
							if (isInRange(num, 0, 20)) simpleButtonIcons[0] = num;
							else Log.e("BHSSimple", "XML simple_button1_icon Format Error: " + valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button1_chooser_flag")) {
							simpleChooserFlags[0] = Boolean.valueOf(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button2_name")) {
							simpleButtonNames[1] = valueText;
						} else if (nameAttr.equals(currentModel + "_simple_button2_icon")) {
							int num = 0;
							try {
								num = Integer.valueOf(valueText);
							} catch (NumberFormatException e) {
								Log.e("BHSSimple", "XML simple_button2_icon Format Error: " + valueText);
							}
							if (isInRange(num, 0, 20)) simpleButtonIcons[1] = num;
							else Log.e("BHSSimple", "XML simple_button2_icon Format Error: " + valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button2_chooser_flag")) {
							simpleChooserFlags[1] = Boolean.valueOf(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button3_name")) {
							simpleButtonNames[2] = valueText;
						} else if (nameAttr.equals(currentModel + "_simple_button3_icon")) {
							int num = 0;
							try {
								num = Integer.valueOf(valueText);
							} catch (NumberFormatException e) {
								Log.e("BHSSimple", "XML simple_button3_icon Format Error: " + valueText);
							}
							if (isInRange(num, 0, 20)) simpleButtonIcons[2] = num;
							else Log.e("BHSSimple", "XML simple_button3_icon Format Error: " + valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button3_chooser_flag")) {
							simpleChooserFlags[2] = Boolean.valueOf(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button4_name")) {
							simpleButtonNames[3] = valueText;
						} else if (nameAttr.equals(currentModel + "_simple_button4_icon")) {
							int num = 0;
							try {
								num = Integer.valueOf(valueText);
							} catch (NumberFormatException e) {
								Log.e("BHSSimple", "XML simple_button4_icon Format Error: " + valueText);
							}
							if (isInRange(num, 0, 20)) simpleButtonIcons[3] = num;
							else Log.e("BHSSimple", "XML simple_button4_icon Format Error: " + valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button4_chooser_flag")) {
							simpleChooserFlags[3] = Boolean.valueOf(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button5_name")) {
							simpleButtonNames[4] = valueText;
						} else if (nameAttr.equals(currentModel + "_simple_button5_icon")) {
							int num = 0;
							try {
								num = Integer.valueOf(valueText);
							} catch (NumberFormatException e) {
								Log.e("BHSSimple", "XML simple_button5_icon Format Error: " + valueText);
							}
							if (isInRange(num, 0, 20)) simpleButtonIcons[4] = num;
							else Log.e("BHSSimple", "XML simple_button5_icon Format Error: " + valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button5_chooser_flag")) {
							simpleChooserFlags[4] = Boolean.valueOf(valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button6_name")) {
							simpleButtonNames[5] = valueText;
						} else if (nameAttr.equals(currentModel + "_simple_button6_icon")) {
							int num = 0;
							try {
								num = Integer.valueOf(valueText);
							} catch (NumberFormatException e) {
								Log.e("BHSSimple", "XML simple_button6_icon Format Error: " + valueText);
							}
							if (isInRange(num, 0, 20)) simpleButtonIcons[5] = num;
							else Log.e("BHSSimple", "XML simple_button6_icon Format Error: " + valueText);
						} else if (nameAttr.equals(currentModel + "_simple_button6_chooser_flag")) {
							simpleChooserFlags[5] = Boolean.valueOf(valueText);
						}
					}
				}
				eventType = xmlPull.next();
			}
			fis.close();
		} catch (FileNotFoundException e) {
			Log.e("BHSSimple", "FileNotFoundException");
			e.printStackTrace();
			return;
		} catch (XmlPullParserException e) {
			Log.e("BHSSimple", "XmlPullParserException");
			e.printStackTrace();
			return;
		} catch (IOException e) {
			Log.e("BHSSimple", "IOException");
			e.printStackTrace();
			return;
		} catch (NullPointerException e) {
			Log.e("BHSSimple", "NullPointerException");
			e.printStackTrace();
			return;
		} catch (IllegalArgumentException e) {
			Log.e("BHSSimple", "IllegalArgumentException");
			e.printStackTrace();
			return;
		} catch (ParseException e) {
			Log.e("BHSSimple", "ParseException");
			e.printStackTrace();
			return;
		}

		// These two checks make the sides agree: if exactly one side is off it gets a default
		// screen, e.g. left 0 and right 4 end as calendar on both sides, while both off stays both
		// off.
		if ((sideScreenLeft == Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN) && (sideScreenRight != Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN))
			sideScreenLeft = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR;
		if ((sideScreenLeft != Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN) && (sideScreenRight == Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN))
			sideScreenRight = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
		// Nothing is persisted before this point, so any early return above leaves every stored
		// setting as it was.
		PrefAdminSettings mAdminSettings = new PrefAdminSettings(context);
		PrefHomeSettings mHomeSettings = new PrefHomeSettings(context);
		SelectAppPreference mSelectApp = new SelectAppPreference(context);

		// The stored day and time become the baseline that isPresetChanged compares the next
		// preset against.
		mAdminSettings.setUpdateDay(mUpdateDay);
		mAdminSettings.setUpdateTime(mUpdateTime);
		mAdminSettings.setAdminPass(mAdminPass);
		mAdminSettings.setHomeEditRestriction(mHomeEditAuthority);
		mAdminSettings.setSettingsRestriction(mSettingsAuthority);
		mHomeSettings.setHomeTheme(mHomeTheme);
		mHomeSettings.setHomeLayoutType(mHomeLayoutType);
		mHomeSettings.setSideScreenLeftType(sideScreenLeft);
		mHomeSettings.setSideScreenRightType(sideScreenRight);

		// Shortcuts are applied only when the package, activity and show-number lists have equal
		// lengths; a mismatch removes every shortcut instead.
		if (shortcutPackages.size() >= 0
				&& shortcutPackages.size() == shortcutActivitys.size()
				&& shortcutPackages.size() == shortcutScreenNos.size()) {
			for (int i = 0; i < shortcutPackages.size(); i++) {
				if (shortcutPackages.get(i) == null || shortcutActivitys.get(i) == null) continue;
				// An empty activity name asks UiUtils for the package's launcher activity; if none
				// is found the slot stays empty.
				if (shortcutActivitys.get(i).equals("")) {
					ResolveInfo info = UiUtils.getLauncherActivity(context, shortcutPackages.get(i));
					if (info != null) {
						ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName,
								info.activityInfo.name);
						// Show number n fills slot n-1, and when two entries share a number the
						// later one wins.
						shortcutPackageNames[(shortcutScreenNos.get(i) - 1)] = comp.flattenToString();
					}
				} else {
					ComponentName comp = new ComponentName(shortcutPackages.get(i), shortcutActivitys.get(i));
					if (!comp.flattenToString().equals(""))
						shortcutPackageNames[(shortcutScreenNos.get(i) - 1)] = comp.flattenToString();
				}
			}
			// An empty slot string has no slash, so unflattenFromString returns null and null is
			// passed as that slot's component.
			mHomeSettings.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT1,
					ComponentName.unflattenFromString(shortcutPackageNames[0]),
					UserHandleCompat.myUserHandle());
			mHomeSettings.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT2,
					ComponentName.unflattenFromString(shortcutPackageNames[1]),
					UserHandleCompat.myUserHandle());
			mHomeSettings.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT3,
					ComponentName.unflattenFromString(shortcutPackageNames[2]),
					UserHandleCompat.myUserHandle());
			mHomeSettings.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT4,
					ComponentName.unflattenFromString(shortcutPackageNames[3]),
					UserHandleCompat.myUserHandle());
			mHomeSettings.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT5,
					ComponentName.unflattenFromString(shortcutPackageNames[4]),
					UserHandleCompat.myUserHandle());
			mHomeSettings.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT6,
					ComponentName.unflattenFromString(shortcutPackageNames[5]),
					UserHandleCompat.myUserHandle());
			mHomeSettings.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT7,
					ComponentName.unflattenFromString(shortcutPackageNames[6]),
					UserHandleCompat.myUserHandle());
			mHomeSettings.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT8,
					ComponentName.unflattenFromString(shortcutPackageNames[7]),
					UserHandleCompat.myUserHandle());
			mHomeSettings.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT9,
					ComponentName.unflattenFromString(shortcutPackageNames[8]),
					UserHandleCompat.myUserHandle());
			mHomeSettings.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT10,
					ComponentName.unflattenFromString(shortcutPackageNames[9]),
					UserHandleCompat.myUserHandle());
			mHomeSettings.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT11,
					ComponentName.unflattenFromString(shortcutPackageNames[10]),
					UserHandleCompat.myUserHandle());
			mHomeSettings.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT12,
					ComponentName.unflattenFromString(shortcutPackageNames[11]),
					UserHandleCompat.myUserHandle());
		} else {
			mHomeSettings.removeAppShortcut();
		}

		// All simple buttons and selected apps are cleared before rewriting, so a preset whose
		// button 1 has no name leaves none configured.
		mHomeSettings.removeSimpleButton();
		mSelectApp.removeSelectApp();

		// Button 1's name gates all six: when it is set every slot is written, including those
		// whose names are still null.
		if (simpleButtonNames[0] != null && !simpleButtonNames[0].equals("")) {
			for (int i = 0; i < 6; i++) {
				mHomeSettings.setSimpleButtonDefaultType(i, PrefHomeSettings.DEF_DEFAULT_TYPE_USER);
				mHomeSettings.setSimpleButtonName(i, simpleButtonNames[i]);
				mHomeSettings.setSimpleButtonIconNo(i, simpleButtonIcons[i]);
				mHomeSettings.setSimpleButtonChooserFlag(i, simpleChooserFlags[i]);

				List<String> cPackages = simpleButtonPackages.get(i);
				List<String> cActivitys = simpleButtonActivitys.get(i);
				// A button whose package and activity counts differ gets no app list and keeps its
				// cleared state.
				if (cPackages.size() == cActivitys.size()) {
					List<ComponentName> comsList = new ArrayList<ComponentName>();
					List<UserHandleCompat> usersList = new ArrayList<UserHandleCompat>();
					for (int j = 0; j < cPackages.size(); j++) {
						if (cPackages.get(j) == null || cActivitys.get(j) == null) continue;
						comsList.add(new ComponentName(cPackages.get(j), cActivitys.get(j)));
						usersList.add(UserHandleCompat.myUserHandle());
					}
					mHomeSettings.setSimpleButtonApps(i, comsList, usersList);
				}
			}
		} else {
			Log.d("BHSSimple", "XML Remove Simple App Fixed Button");
		}
	}

	/**
	 * Inclusive at both ends: isInRange(20, 0, 20) is true and isInRange(21, 0, 20) is false.
	 */
	public static boolean isInRange(int value, int min, int max) {
		return ((value >= min) && (value <= max));
	}
}
