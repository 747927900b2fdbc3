/*
 * Turns lock commands into hex frames, pulls fixed-offset fields out of hex replies, and derives
 * short decimal codes from dates, times and ciphertext. Most builders join hex fields into a
 * payload and let selectKeyPart decide whether str is sent. They then prefix a length byte and
 * append computeChecksum, with toHexPadded fixing every numeric field to its width. Most code
 * generators encrypt a hex string of identifiers and date parts through CipherUtil and take
 * ciphertext bits as a seed. They pack those bits with date, slot or count bits into nibbles,
 * sometimes rotate the result, and render it in decimal with a fixed fallback when it grows too
 * long. The parsers strip spaces, copy substrings into the caller's list and return that list,
 * while dates travel in a 32-bit packed form written by packDateTime and packCurrentTime and read
 * back by formatTimestamp through the shared dateFormat.
 */
package com.dh.bluelock.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * Builds and parses lock command frames. A frame is hex text made of a length byte,
 * the payload and an XOR checksum over the length byte and the payload.
 */
public final class RecordCodec {
	/**
	 * getDefaultValue casts whatever this map returns for its key to Integer and unboxes it, so
	 * the stored value must be an Integer.
	 */
	private static final Map defaults = new DefaultsMap();
	public static final byte[] EMPTY_BYTES = {};
	static final Map lookupMap = new LookupTable();
	private static String datePattern = "";
	/**
	 * Shared formatter that formatTimestamp uses for decoded packed timestamps; it is public and
	 * static, so changing it affects every caller at once.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern, Locale.CHINA);
	private static String timePattern = "";
	public static SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern, Locale.CHINA);

	/**
	 * Reply fields start after the first 12 characters: 12..20 is a 4-byte field and 20..22 a
	 * single byte, both kept as hex text. The entries are appended to the caller's list and the
	 * same list is returned, so a reused list accumulates results; a stripped frame shorter than
	 * 22 characters throws StringIndexOutOfBoundsException.
	 */
	public static List parseRecordA(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	/**
	 * Adds a 2-byte field at 22..26 and a byte at 26..28. The two single bytes at 28..32 are read
	 * only when the stripped frame has at least 34 characters, so a 32-character frame yields four
	 * entries and a 34-character one yields six.
	 */
	public static List parseRecordB(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		list.add(frame.substring(22, 26));
		list.add(frame.substring(26, 28));
		if (frame.length() >= 34) {
			list.add(frame.substring(28, 30));
			list.add(frame.substring(30, 32));
		}

		return list;
	}

	public static List parseRecordC(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	/**
	 * After single bytes at 22 and 24, the byte at 26..28 is a hex item count, and that many
	 * one-byte items follow from offset 28. For count 03 they are 28..30, 30..32 and 32..34. The
	 * count itself is added as hex text, and a frame shorter than 28 + 2 × count characters
	 * throws.
	 */
	public static List parseRecordD(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		final String first = frame.substring(22, 24);
		list.add(new StringBuilder(String.valueOf(first)).toString());
		final String second = frame.substring(24, 26);
		list.add(new StringBuilder(String.valueOf(second)).toString());
		int offset = 28;
		final String countHex = frame.substring(26, 28);
		final int count = Integer.parseInt(countHex, 16);
		list.add(new StringBuilder(String.valueOf(countHex)).toString());

		for (int index = 0; index < count; ++index) {
			final int end = offset + 2;
			list.add(frame.substring(offset, end));
			offset = end;
		}

		return list;
	}

	public static List parseRecordE(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	public static List parseRecordF(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	/**
	 * The header fields fill the first 30 characters, and fixed 28-character entries follow. Each
	 * entry adds four list items, the last being its packed timestamp already rendered by
	 * formatTimestamp.
	 */
	public static List parseRecordG(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		list.add(frame.substring(22, 26));
		int offset = 30;
		list.add(frame.substring(26, 30));
		// each entry takes 28 hex chars: 2 + 16 + 2 + 8 (packed timestamp)
		final int count = (frame.length() - 30) / 28;

		// Integer division drops a trailing partial entry: an 86-character frame gives (86 - 30) /
		// 28 = 2 entries and an 80-character one gives 1.
		for (int index = 0; index < count; ++index) {
			final int firstEnd = offset + 2;
			list.add(frame.substring(offset, firstEnd));
			final int secondEnd = firstEnd + 16;
			list.add(frame.substring(firstEnd, secondEnd));
			final int thirdEnd = secondEnd + 2;
			list.add(frame.substring(secondEnd, thirdEnd));
			// offset is moved past the 8-character timestamp before it is read, so the substring
			// taken is thirdEnd..offset and the next entry starts right after it.
			offset = thirdEnd + 8;
			list.add(formatTimestamp(frame.substring(thirdEnd, offset)));
		}

		return list;
	}

	public static List parseRecordH(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	public static List parseRecordI(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		final String lengthHex = frame.substring(22, 24);
		list.add(lengthHex);

		try {
			// The length byte counts text bytes, so it is doubled to get hex characters: 05
			// selects characters 24..34.
			final String text = frame.substring(24, 24 + Integer.parseInt(lengthHex, 16) * 2);
			list.add(new String(hexToBytes(text), ""));
		} catch (Exception ignored) {
			// the text field is left out when it cannot be read
		}

		return list;
	}

	public static List parseRecordJ(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	/**
	 * Five single bytes from 22 to 32 follow the usual two head fields, so the frame needs at
	 * least 32 characters.
	 */
	public static List parseRecordK(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		list.add(frame.substring(22, 24));
		list.add(frame.substring(24, 26));
		list.add(frame.substring(26, 28));
		list.add(frame.substring(28, 30));
		list.add(frame.substring(30, 32));
		return list;
	}

	public static List parseRecordL(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	public static List parseRecordM(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	/**
	 * Reads the Integer stored in defaults; a non-Integer value throws ClassCastException.
	 */
	public static final int getDefaultValue() {
		return (Integer) defaults.get("");
	}

	/**
	 * Returns value as upper-case hex fixed to width characters. Longer output keeps only its last
	 * width digits, and shorter output is left-padded with zeros. (10, 4) gives 000A and (0x1234,
	 * 2) gives 34. A negative value such as -1 becomes FFFFFFFF first, so (-1, 2) gives FF. Every
	 * length byte and numeric field in the frames passes through here, so oversized values are cut
	 * to their low digits.
	 */
	public static String toHexPadded(final int value, final int width) {
		final String hex = Integer.toHexString(value).toUpperCase();
		final int length = hex.length();
		if (length > width) {
			return hex.substring(length - width, length);
		}
		if (length == width) {
			return hex;
		}

		final StringBuffer buffer = new StringBuffer(hex);
		for (int index = 0; index < width - length; ++index) {
			buffer.insert(0, '0');
		}

		return buffer.toString();
	}

	// 6 bits year since 2000, 4 bits month, 5 bits day, 5 bits hour, 6 bits minute, 6 bits second
	private static String packDateTime(final int year, final int month, final int day, final int hour, final int minute, final int second) {
		// Each part is shifted into place and masked to its width, so an out-of-range part loses
		// its high bits instead of spilling into a neighbour. A year above 2000 is reduced by
		// 2000, and a smaller one is used as given, so 2024 and 24 pack alike. 2024-05-17 13:45:30
		// packs to 6162DB5E.
		return toHexPadded(((year > 2000 ? year - 2000 : year) << 26 & 0xfc000000) + (month << 22 & 0x3c00000) + (day << 17 & 0x3e0000)
				+ (hour << 12 & 0x1f000) + (minute << 6 & 0xfc0) + (second & 0x3f), 8);
	}

	/**
	 * Builds a six-digit code for a half-hour window on a given day. The ciphertext of primary,
	 * secondary and the day's date (year since 2000, month and day, each as hex) supplies one seed
	 * byte. Start and end times become half-hour slot numbers, and the seed and slot bits are
	 * packed into five nibbles and written in decimal.
	 */
	public static String generateSlotCode(final int primary, final int secondary, final Date day, final Date start, final Date end) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		// Calendar field numbers 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH is zero-based,
		// so one is added.
		final int year = calendar.get(1) - 2000;
		final int month = calendar.get(2) + 1;
		final int dayOfMonth = calendar.get(5);
		final String encrypted = CipherUtil.encrypt(CipherUtil.prepare("" + toHexPadded(primary, 4) + toHexPadded(secondary, 2)
				+ toHexPadded(year, 2) + toHexPadded(month, 2) + toHexPadded(dayOfMonth, 2)));
		// When the ciphertext is 32 hex characters, only its first 16 are decoded, and only the
		// first resulting byte becomes the seed.
		final byte seed = (byte) (hexToBytes(encrypted.length() == 32 ? encrypted.substring(0, 16) : encrypted)[0] & 0xff);
		calendar.setTime(start);
		// Minutes since midnight divided by 30 gives the half-hour slot, 0..47 for a real time of
		// day, since fields 11 and 12 are HOUR_OF_DAY and MINUTE. 09:15 gives 555 / 30 = 18, and
		// 17:45 gives 1065 / 30 = 35.
		final int startSlot = (calendar.get(11) * 60 + calendar.get(12)) / 30 & 0x3f;
		calendar.setTime(end);
		final int endSlot = (calendar.get(11) * 60 + calendar.get(12)) / 30 & 0x3f;
		String code;
		// Nibbles from high to low are start slot bits 2..5, seed low nibble, end slot low nibble
		// and seed high nibble. The lowest holds start slot bits 0..1 above end slot bits 4..5.
		// With slots at most 47 the top nibble is at most 11, so the value stays below 0xC0000 =
		// 786432 and has at most six digits.
		for (code = String.valueOf(((seed & 0xf0) >> 4 & 0xf) << 4
				| (((startSlot & 0xfc) >> 2 & 0xf) << 16 | (seed & 0xf) << 12 | (endSlot & 0xf) << 8)
				| ((endSlot & 0x30) >> 4 | (startSlot & 3) << 2) & 0xf); code.length() < 6; code = "" + code) {
		}

		// A code longer than six digits is replaced by a fixed fallback string, not truncated.
		return code.length() > 6 ? "" : code;
	}

	/**
	 * Encrypts str and keeps characters 16..32 of a 32-character ciphertext, or the whole
	 * ciphertext otherwise. The current packed time is appended, so the frame differs from second
	 * to second. The leading prefix is chosen by whether type equals 2.
	 */
	public static String buildFrame(final String str, final int type) {
		final String prefix = 2 == type ? "" : "";
		final String encrypted = CipherUtil.encrypt(CipherUtil.prepare(str));
		final String tail = encrypted.length() == 32 ? encrypted.substring(16, 32) : encrypted;
		final String payload = prefix + "" + tail + packCurrentTime();
		// The length byte is the payload's byte count plus one: a 28-character payload is 14 bytes
		// and gives 0F. The checksum then covers the length byte and the payload together.
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * The payload is just the key, preceded by str only when selectKeyPart keeps it.
	 */
	public static String buildFrame(final String str, final String key) {
		final String payload = "" + selectKeyPart(str, key) + key;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * value is appended as one byte, so anything above 255 keeps only its low two hex digits: 300
	 * is sent as 2C.
	 */
	public static String buildFrame(final String str, final String key, final int value) {
		final String payload = "" + selectKeyPart(str, key) + key + toHexPadded(value, 2);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Unlike most overloads, this one always includes str, whatever the key length. first is one
	 * byte and second is two bytes.
	 */
	public static String buildFrame(final String str, final String key, final int first, final int second) {
		final String payload = "" + str + key + toHexPadded(first, 2) + toHexPadded(second, 4);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Four numeric fields of 2, 2, 1 and 2 bytes follow the key, in argument order.
	 */
	public static String buildFrame(final String str, final String key, final int first, final int second, final int third, final int fourth) {
		final String payload = "" + selectKeyPart(str, key) + key + toHexPadded(first, 4) + toHexPadded(second, 4) + toHexPadded(third, 2)
				+ toHexPadded(fourth, 4);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Same fields as the four-value overload, plus a trailing one-byte fifth value.
	 */
	public static String buildFrame(final String str, final String key, final int first, final int second, final int third, final int fourth, final int fifth) {
		final String payload = "" + selectKeyPart(str, key) + key + toHexPadded(first, 4) + toHexPadded(second, 4) + toHexPadded(third, 2)
				+ toHexPadded(fourth, 4) + toHexPadded(fifth, 2);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Sends the date as six plain one-byte fields, not the packed form, so 2024-05-17 13:45:30
	 * becomes 18 05 11 0D 2D 1E. second is taken modulo 60, so 60 is sent as 00.
	 */
	public static String buildFrame(final String str, final String key, final int year, final int month, final int day, final int hour, final int minute, final int second) {
		final int shortYear = year > 2000 ? year - 2000 : year;
		final int seconds = second % 60;
		final String payload = "" + selectKeyPart(str, key) + key + toHexPadded(shortYear, 2) + toHexPadded(month, 2) + toHexPadded(day, 2)
				+ toHexPadded(hour, 2) + toHexPadded(minute, 2) + toHexPadded(seconds, 2);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * The raw hex data sits between the key and the numbers, followed by first as two bytes and
	 * second as one.
	 */
	public static String buildFrame(final String str, final String key, final int first, final int second, final String data) {
		final String payload = "" + selectKeyPart(str, key) + key + data + toHexPadded(first, 4) + toHexPadded(second, 2);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static String buildFrame(final String str, final String key, final int first, final int second, final String data, final int third, final int fourth) {
		final String keyPart = selectKeyPart(str, key);
		String optional = "";
		// Each optional byte is left out when given as -1, independently of the other. With third
		// = -1 and fourth = 3, only 03 is appended.
		if (-1 != third) {
			optional = toHexPadded(third, 2);
		}

		final String extra = -1 != fourth ? optional + toHexPadded(fourth, 2) : optional;
		final String payload = "" + keyPart + key + data + toHexPadded(first, 4) + toHexPadded(second, 2) + extra;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Builds a type-and-data frame, but whether that frame is returned or the date-stamped
	 * overload is used is decided by comparing two constant strings. The delegated call passes
	 * keyPart as str, which selectKeyPart there treats the same way for the same key. It adds
	 * FFFFFFFF plus the current time packed, and skips the null second time.
	 */
	public static String buildFrame(final String str, final String key, final int type, final String data) {
		final String keyPart = selectKeyPart(str, key);
		final String payload = "" + keyPart + key + toHexPadded(type, 2) + data;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		final String frame = "" + length + payload + computeChecksum(length + payload);
		return "".equals("") ? buildFrame(keyPart, key, type, data, "FFFFFFFF", null, new Date()) : frame;
	}

	/**
	 * The date is packed with a fixed time of 23:59:59, so it marks the last second of that day.
	 * The year is already reduced here and packDateTime leaves a reduced year as is, so 2024 and
	 * 24 both pack as 24.
	 */
	public static String buildFrame(final String str, final String key, final int type, final String data, final String extra, final int year, final int month, final int day) {
		final int shortYear = year > 2000 ? year - 2000 : year;
		final String payload = "" + selectKeyPart(str, key) + key + toHexPadded(type, 2) + data + extra
				+ packDateTime(shortYear, month, day, 23, 59, 59);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * The last argument, firstTime, is packed and appended before secondTime. A null date adds
	 * nothing, which shortens the payload by four bytes, and the length byte follows that.
	 */
	public static String buildFrame(final String str, final String key, final int type, final String data, final String extra, final Date secondTime, final Date firstTime) {
		String first = "";
		if (firstTime != null) {
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(firstTime);
			first = packDateTime(calendar.get(1), calendar.get(2) + 1, calendar.get(5), calendar.get(11), calendar.get(12), calendar.get(13));
		}

		String second = "";
		if (secondTime != null) {
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(secondTime);
			second = packDateTime(calendar.get(1), calendar.get(2) + 1, calendar.get(5), calendar.get(11), calendar.get(12), calendar.get(13));
		}

		final String payload = "" + selectKeyPart(str, key) + key + toHexPadded(type, 2) + data + extra + first + second;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Each code string is followed by the packed time at the same index in times, so times needs
	 * at least as many entries as codes. A non-empty extraTimes must also cover every index, and
	 * its packed times are appended after all entries, not interleaved. str is always included,
	 * and the count is one byte, so 256 codes would be counted as 00.
	 */
	public static String buildFrame(final String str, final String key, final int type, final List codes, final List extraTimes, final List times) {
		final int size = codes.size();
		String entries = "";
		for (int index = 0; index < size; ++index) {
			final Date date = (Date) times.get(index);
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			final String packed = packDateTime(calendar.get(1), calendar.get(2) + 1, calendar.get(5), calendar.get(11), calendar.get(12),
					calendar.get(13));
			entries = entries + (String) codes.get(index) + packed;
		}

		String extra = "";
		if (extraTimes != null && !extraTimes.isEmpty()) {
			for (int index = 0; index < size; ++index) {
				final Date date = (Date) extraTimes.get(index);
				final Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				final String packed = packDateTime(calendar.get(1), calendar.get(2) + 1, calendar.get(5), calendar.get(11), calendar.get(12),
						calendar.get(13));
				extra = extra + packed;
			}
		}

		final String payload = "" + str + key + toHexPadded(type, 2) + toHexPadded(size, 2) + entries + extra;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static String buildFrame(final String str, final String key, final String data) {
		final String payload = "" + selectKeyPart(str, key) + key + data;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * text is converted with the platform default charset of getBytes, and its byte count is sent
	 * as one byte ahead of its hex, so AB becomes 02 then 4142. value comes first as two bytes,
	 * then the raw data and a fixed piece.
	 */
	public static String buildFrame(final String str, final String key, final String data, final int value, final String text) {
		final String keyPart = selectKeyPart(str, key);
		final String textHex = toHexString(text.getBytes());
		final String payload = "" + keyPart + key + toHexPadded(value, 4) + data + "" + toHexPadded(textHex.length() / 2, 2) + textHex;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Returns a six-digit code, not a frame. The start hour, its ten-minute block and a duration
	 * in 15-minute units are packed with four seed bits from the ciphertext.
	 */
	public static String buildFrame(final String str, final String key, final Date date, final int duration) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		final int year = calendar.get(1) - 2000;
		final int month = calendar.get(2) + 1;
		final int day = calendar.get(5);
		final int hour = calendar.get(11);
		final int minute = calendar.get(12);
		final double minuteValue = calendar.get(12);
		// The minute divided by 10 gives the ten-minute block, 0..5, so 45 minutes gives 4.
		final int tenMinutes = (int) ((minuteValue + 0.0) / 10.0);
		final double durationValue = duration;
		// The duration is rounded to the nearest 15-minute unit: 50 gives 57.5 / 15 = 3 and 53
		// gives 60.5 / 15 = 4.
		final int durationSlots = (int) ((durationValue + 7.5) / 15.0);
		// The allowed units run until midnight plus 45 minutes. At 23:00, 60 minutes remain and
		// (60 + 45) / 15 = 7, so any longer duration is capped at 7. At 00:00 the cap is 99, which
		// fits the seven slot bits packed below.
		final double remaining = 1440 - (hour * 60 + minute);
		int slots = (int) ((remaining + 45.0) / 15.0);
		if (durationSlots <= slots) {
			slots = durationSlots;
		}

		// The seed input drops the first four characters of str and keeps the first four of key,
		// then adds the year since 2000, month, day and hour. A str or key shorter than four
		// characters throws.
		final String encrypted = CipherUtil.encrypt(CipherUtil.prepare(str.substring(4, str.length()) + key.substring(0, 4)
				+ toHexPadded(year, 2) + toHexPadded(month, 2) + toHexPadded(day, 2) + toHexPadded(hour, 2)));
		final String seedHex = encrypted.length() == 32 ? encrypted.substring(0, 16) : encrypted;
		// Bits from high to low are hour bits 2..4, seed low nibble, then the block's bit 0 above
		// slot bits 4..6, and slot low nibble. Last come hour bits 0..1 above block bits 1..2.
		// Hours are at most 23, so the top nibble is at most 5 and the value stays below 0x60000 =
		// 393216, six digits.
		final int hourHigh = (hour & 0x1f) >> 2;
		final int hourLow = (hour & 3) << 2 | (tenMinutes & 7) >> 1;
		final int slotHigh = (tenMinutes & 1) << 3 | (slots & 0x7f) >> 4;
		final int slotLow = slots & 0xf;
		String code;
		for (code = String.valueOf(slotHigh << 8 | ((hexToBytes(seedHex)[0] & 0xf) << 12 | hourHigh << 16) | slotLow << 4 | hourLow);
				code.length() < 6; code = "" + code) {
		}

		return code.length() > 6 ? "" : code;
	}

	/**
	 * Returns a seven-digit code for a date and an index. The encrypted input uses the year since
	 * 2016, month, day and index. The code itself carries month, day, five index bits, both flags
	 * and seven seed bits. The flags are shifted without masking, so they are expected as 0 or 1.
	 */
	public static String buildFrame(final String str, final String key, final Date date, final int index, final int firstFlag, final int secondFlag) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		final int year = calendar.get(1) - 2016;
		final int month = calendar.get(2) + 1;
		final int day = calendar.get(5);
		final String encrypted = CipherUtil.encrypt(CipherUtil.prepare(str.substring(4, str.length()) + key.substring(0, 4)
				+ toHexPadded(year, 2) + toHexPadded(month, 2) + toHexPadded(day, 2) + toHexPadded(index, 2)));
		final byte seed = hexToBytes(encrypted.length() == 32 ? encrypted.substring(0, 16) : encrypted)[0];
		String code;
		// From bit 20 down: seed bits 4..6, index low nibble, the flags with month bits 2..3, and
		// month bits 0..1 with day bits 3..4. Then come day bits 0..2 with index bit 4, and the
		// seed low nibble. The top nibble is at most 7, so the value is below 0x800000 = 8388608,
		// seven digits at most.
		for (code = String.valueOf(seed & 0xf | ((seed >> 4 & 7) << 20 | (index & 0xf) << 16
				| (firstFlag << 3 | secondFlag << 2 | month >> 2 & 3) << 12 | ((month & 3) << 2 | day >> 3 & 3) << 8
				| (1 & index >> 4 | (day & 7) << 1) << 4)); code.length() < 7; code = "" + code) {
		}

		return code.length() > 7 ? "" : code;
	}

	/**
	 * A variant that also carries a 3-bit type from bit 20 and six seed bits from bit 16. Here the
	 * flags are masked to one bit each and share the lowest nibble with month bits 2..3.
	 */
	public static String buildFrame(final String str, final String key, final Date date, final int index, final int type, final int firstFlag, final int secondFlag) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		final int year = calendar.get(1) - 2016;
		final int month = calendar.get(2) + 1;
		final int day = calendar.get(5);
		final String encrypted = CipherUtil.encrypt(CipherUtil.prepare(str.substring(4, str.length()) + key.substring(0, 4)
				+ toHexPadded(year, 2) + toHexPadded(month, 2) + toHexPadded(day, 2) + toHexPadded(index, 2)));
		final String seedHex = encrypted.length() == 32 ? encrypted.substring(0, 16) : encrypted;
		final int typeNibble = type & 7 & 0xf;
		final int flagNibble = ((firstFlag & 1) << 3 | (secondFlag & 1) << 2 | (month & 0xf) >> 2) & 0xf;
		final int monthNibble = ((month & 3) << 2 | (day & 0x1f) >> 3) & 0xf;
		final int dayNibble = ((day & 7) << 1 | (index & 0x1f) >> 4) & 0xf;
		final int indexNibble = index & 0xf;
		String code;
		for (code = String.valueOf((hexToBytes(seedHex)[0] & 0x3f) << 16 | typeNibble << 20 | monthNibble << 12 | dayNibble << 8
				| indexNibble << 4 | flagNibble); code.length() < 7; code = "" + code) {
		}

		return code.length() > 7 ? "" : code;
	}

	/**
	 * Returns an eight-digit token. Its seed input starts with the current month at call time, not
	 * the month of date, followed by str without its first two characters and the whole key. The
	 * same arguments can therefore give a different token in another month.
	 */
	public static String generateToken(final String str, final String key, final Date date, final int index, final boolean flag) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		final int year = calendar.get(1) - 2016;
		final int month = calendar.get(2) + 1;
		final int day = calendar.get(5);
		final String currentMonth = toHexPadded(Calendar.getInstance().get(2) + 1, 2);
		final String seedInput = currentMonth + str.substring(2, str.length());
		String encrypted = CipherUtil.encrypt(CipherUtil.prepare(seedInput + key));
		if (encrypted.length() == 32) {
			encrypted = encrypted.substring(0, 16);
		}

		final byte seed = (byte) (hexToBytes(encrypted)[0] & 0xff);
		// Only the lowest bit of the second ciphertext byte is used, and it lands in bit 0 of the
		// token.
		final byte seedBit = (byte) (hexToBytes(encrypted)[1] & 1);
		// Nibbles from bit 24 down: the year since 2016 (so 2024 gives 8), index bit 0 with day
		// bits 2..4, and the seed low nibble. Then come index bits 1..4, day bits 0..1 with month
		// bits 2..3, and the seed high nibble. The lowest holds month bits 0..1, the flag and the
		// seed bit.
		final int yearNibble = year & 0xf;
		final int indexNibble = index >> 1 & 0xf;
		final int indexDayNibble = ((index & 1) << 3 | day >> 2) & 0xf;
		final int dayMonthNibble = ((day & 3) << 2 | month >> 2) & 0xf;
		final int monthFlagNibble = (seedBit & 1 | (((flag ? 1 : 0) & 1) << 1 | (month & 3) << 2)) & 0xf;
		final int seedHigh = (seed & 0xf0) >> 4 & 0xf;
		final int seedLow = seed & 0xf;
		// Both this line and the next log only when Constants.DEBUGGABLE is set.
		logDebug("" + yearNibble + "" + indexNibble + "" + indexDayNibble + "" + dayMonthNibble + "" + monthFlagNibble + "" + seedHigh + ""
				+ seedLow);
		final int packed = monthFlagNibble | (seedLow << 16 | (indexDayNibble << 20 | yearNibble << 24) | indexNibble << 12 | dayMonthNibble << 8
				| seedHigh << 4);
		logDebug("" + packed);
		String code;
		for (code = String.valueOf(packed); code.length() < 8; code = "" + code) {
		}

		return code.length() > 8 ? "" : code;
	}

	/**
	 * Returns a seven-digit token for a range ending at end. span is 2 when end falls in a later
	 * year, otherwise 1 when its month field is later, otherwise 0. afternoon is set only for a
	 * start hour above 12, so a 12:30 start counts as 0.
	 */
	public static String generateToken(final String str, final String key, final Date start, final Date end, final int flag) {
		final Calendar startCalendar = Calendar.getInstance();
		final Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTime(end);
		startCalendar.setTime(start);
		final int endYear = endCalendar.get(1);
		final int startYear = startCalendar.get(1);
		final int span = endYear > startYear ? 2 : endCalendar.get(2) > startCalendar.get(2) ? 1 : 0;
		final int endDay = endCalendar.get(5);
		final int endHour = endCalendar.get(11);
		final int afternoon = startCalendar.get(11) > 12 ? 1 : 0;
		String encrypted = CipherUtil.encrypt(CipherUtil.prepare(str.substring(4, str.length()) + key.substring(0, 4)
				+ toHexPadded(startCalendar.get(1) - 2000, 2) + toHexPadded(startCalendar.get(2) + 1, 2)
				+ toHexPadded(startCalendar.get(5), 2) + toHexPadded(startCalendar.get(11), 2)));
		if (encrypted.length() == 32) {
			encrypted = encrypted.substring(0, 16);
		}

		final byte first = hexToBytes(encrypted)[0];
		// Builds nine seed bits: bit 8 is the lowest bit of the second ciphertext byte and bits
		// 0..7 are the first byte, masked with 0xff so its sign does not spread.
		final int seed = (hexToBytes(encrypted)[1] & 1) << 8 | first & 0xff;
		// End day and end hour keep bits 0, 3 and 4 (mask 0x19), and their bits 1 and 2 move into
		// the low nibble of mixed, which becomes shift. Seed bits 0..3 fill the freed positions.
		// With end day 6 and end hour 18 the nibble is binary 0111, so shift is 7.
		final int dayBits = (seed & 1) << 1 | (endDay & 0x1f & 0x19 | (seed & 2) >> 1 << 2);
		final int hourBits = endHour & 0x1f & 0x19 | (seed & 8) >> 3 << 2 | (seed & 4) >> 2 << 1;
		final int mixed = seed & 0x1f0 | ((endHour & 4) >> 2 << 3 | (endHour & 2) >> 1 << 2 | (endDay & 4) >> 2 << 1 | (endDay & 2) >> 1);
		final int shift = mixed & 0xf;
		final int value = ((hourBits & 7) << 1 | (mixed & 0x100) >> 8 & 1) << 4 | ((span & 3 | (flag & 1) << 2) << 16
				| (dayBits >> 1 & 0xf) << 12 | ((dayBits & 1) << 3 | (afternoon & 1) << 2 | hourBits >> 3 & 3) << 8) | (mixed & 0xf0) >> 4;
		// mask holds the low shift bits, 2^shift - 1, so shift 7 gives 0x7F. With shift 0 the mask
		// is 0 and the rotation leaves value unchanged.
		int mask = 0;
		for (int bit = 0; bit < shift; ++bit) {
			mask += 1 << bit;
		}

		// rotate the 19-bit value right by shift
		final int rotated = (value & mask) << 19 - shift | value >> shift;
		String code;
		// shift is carried in the lowest nibble, and each rotated nibble moves up four bits. The
		// result stays below 2^23 = 8388608, at most seven digits.
		for (code = String.valueOf(shift | ((rotated & 0xf) << 4 | ((0xf0000 & rotated) >> 16 << 20 | (0xf000 & rotated) >> 12 << 16
				| (rotated & 0xf00) >> 8 << 12 | (rotated & 0xf0) >> 4 << 8))); code.length() < 7; code = "" + code) {
		}

		return code.length() > 7 ? "" : code;
	}

	/**
	 * Sends a count byte and then each element as one byte. Elements must be Integer objects or
	 * the cast throws, and values above 255 keep only their low byte.
	 */
	public static String buildFrame(final String str, final String key, final List values) {
		final String keyPart = selectKeyPart(str, key);
		String items = "";
		final String count = toHexPadded(values.size(), 2);
		for (int index = 0; index < values.size(); ++index) {
			items = items + toHexPadded(((Integer) values.get(index)).intValue(), 2);
		}

		final String payload = "" + keyPart + key + count + items;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Returns a six-digit code carrying a 10-bit number, a flag and eight seed bits from the
	 * ciphertext of primary, secondary and the date. For number 300 (0x12C), bits 7..9 give 2 at
	 * bit 16 and bits 3..6 give 5 at bit 8. Bits 0..2 give 4, which sits beside the flag as 8 or 9
	 * at bit 4. The seed's high and low nibbles fill bits 12 and 0.
	 */
	public static String generateDateCode(final Date date, final int primary, final int secondary, final int number, final int flag) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		final int year = calendar.get(1) - 2000;
		final int month = calendar.get(2) + 1;
		final int day = calendar.get(5);
		final String encrypted = CipherUtil.encrypt(CipherUtil.prepare("" + toHexPadded(primary, 4) + toHexPadded(secondary, 2)
				+ toHexPadded(year, 2) + toHexPadded(month, 2) + toHexPadded(day, 2)));
		final byte seed = (byte) (hexToBytes(encrypted.length() == 32 ? encrypted.substring(0, 16) : encrypted)[0] & 0xff);
		final int count = number & 0x3ff;
		String code;
		for (code = String.valueOf(((1 & flag | (count & 7) << 1) & 0xf) << 4
				| (((count & 0x380) >> 7 & 0xf) << 16 | (seed & 0xf0) >> 4 << 12 | ((count & 0x78) >> 3 & 0xf) << 8) | seed & 0xf);
				code.length() < 6; code = "" + code) {
		}

		return code.length() > 6 ? "" : code;
	}

	/**
	 * Each byte is masked to 0..255 before conversion, so a negative byte is not sign-extended,
	 * and the digits are upper-cased.
	 */
	public static String toHexString(final byte[] bytes) {
		String hex = "";
		for (int index = 0; index < bytes.length; ++index) {
			String digits = Integer.toHexString(bytes[index] & 0xff);
			if (digits.length() == 1) {
				digits = "" + digits;
			}

			hex = hex + digits.toUpperCase();
		}

		return hex;
	}

	/**
	 * The usual two head fields plus one byte at 22..24.
	 */
	public static List parseEntryA(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		list.add(frame.substring(22, 24));
		return list;
	}

	/**
	 * Reads two characters per byte: the value Byte.decode gives for the first is shifted left
	 * four bits and XORed with the second's. The array holds hex.length() / 2 bytes, so a trailing
	 * odd character is ignored. The checksum and every seed extraction go through here.
	 */
	public static byte[] hexToBytes(final String hex) {
		final byte[] result = new byte[hex.length() / 2];
		final byte[] chars = hex.getBytes();
		for (int index = 0; index < chars.length / 2; ++index) {
			final int offset = index * 2;
			final byte high = chars[offset];
			final byte low = chars[offset + 1];
			final byte highValue = (byte) (Byte.decode("" + new String(new byte[]{high})).byteValue() << 4);
			result[index] = (byte) (Byte.decode("" + new String(new byte[]{low})).byteValue() ^ highValue);
		}

		return result;
	}

	/**
	 * A fixed frame whose payload is the four bytes ffffffff, so its length byte is 05.
	 */
	public static String buildFrame2() {
		final String payload = new StringBuilder("").append("ffffffff").toString();
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Uses the same seed and half-hour slots as generateSlotCode. The slot bits and three seed
	 * bits form a 15-bit value that is rotated right by the seed's low nibble, and that nibble is
	 * sent with the result.
	 */
	public static String generateRotatedSlotCode(final int primary, final int secondary, final Date day, final Date start, final Date end) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		final int year = calendar.get(1) - 2000;
		final int month = calendar.get(2) + 1;
		final int dayOfMonth = calendar.get(5);
		final String encrypted = CipherUtil.encrypt(CipherUtil.prepare("" + toHexPadded(primary, 4) + toHexPadded(secondary, 2)
				+ toHexPadded(year, 2) + toHexPadded(month, 2) + toHexPadded(dayOfMonth, 2)));
		final int length = encrypted.length();
		final byte seed = (byte) (hexToBytes(length == 32 ? encrypted.substring(0, 16) : encrypted)[0] & 0xff);
		calendar.setTime(start);
		final int startSlot = (calendar.get(11) * 60 + calendar.get(12)) / 30 & 0x3f;
		calendar.setTime(end);
		final int endSlot = (calendar.get(11) * 60 + calendar.get(12)) / 30 & 0x3f;
		final int shift = seed & 0xf;
		// The 15-bit layout puts start slot bits 3..5 at 12..14, then start bits 0..2 above end
		// bit 5 at 8..11, and end bits 1..4 at 4..7. End bit 0 above seed bits 4..6 fills 0..3.
		final int value = (endSlot & 1) << 3 | seed >> 4 & 7
				| (((startSlot & 7) << 1 | endSlot >> 5 & 1) << 8 | (startSlot >> 3 & 7) << 12 | (endSlot >> 1 & 0xf) << 4);
		// mask is 2^shift - 1, so shift 4 gives 0xF and shift 0 gives no rotation.
		int mask = 0;
		for (int bit = 0; bit < shift; ++bit) {
			mask += 1 << bit;
		}

		// rotate the 15-bit value right by shift
		final int rotated = (value & mask) << 15 - shift | value >> shift;
		String code;
		// Rotated bits 12..14 land at 16..18 and the shift sits in bits 0..3, so the value is
		// below 2^19 = 524288 and has at most six digits.
		for (code = String.valueOf(shift & 0xf
				| ((rotated & 0xf) << 4 | ((0xf000 & rotated) >> 12 << 16 | (rotated & 0xf00) >> 8 << 12 | (rotated & 0xf0) >> 4 << 8)));
				code.length() < 6; code = "" + code) {
		}

		return code.length() > 6 ? "" : code;
	}

	/**
	 * Requires at least eight characters after removing spaces and a first four characters equal
	 * to a fixed header. Only then are characters 6..8 returned; otherwise a fixed fallback is
	 * returned.
	 */
	public static String extractResponseCode(final String data) {
		final String frame = data.replace(" ", "");
		return 8 <= frame.length() && "".equals(frame.substring(0, 4)) ? frame.substring(6, 8) : "";
	}

	public static String buildFrame2(final String str, final String key) {
		final String payload = "" + selectKeyPart(str, key) + key;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * The current packed time comes before value, which is sent as two bytes, so the frame changes
	 * from second to second.
	 */
	public static String buildFrame2(final String str, final String key, final int value) {
		final String payload = "" + selectKeyPart(str, key) + key + packCurrentTime() + toHexPadded(value, 4);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static String buildFrame2(final String str, final String key, final int first, final int second) {
		// Two one-byte values follow the key.
		final String payload = "" + selectKeyPart(str, key) + key + toHexPadded(first, 2) + toHexPadded(second, 2);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * str is always included, and the values take 2, 1, 2 and 2 bytes.
	 */
	public static String buildFrame2(final String str, final String key, final int first, final int second, final int third, final int fourth) {
		final String payload = "" + str + key + toHexPadded(first, 4) + toHexPadded(second, 2) + toHexPadded(third, 4) + toHexPadded(fourth, 4);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Here str is always included, unlike the buildFrame overload with the same parameters, which
	 * passes it through selectKeyPart.
	 */
	public static String buildFrame2(final String str, final String key, final int type, final String data) {
		final String payload = "" + str + key + toHexPadded(type, 2) + data;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static String buildFrame2(final String str, final String key, final String data) {
		final String payload = "" + selectKeyPart(str, key) + key + data;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Returns a seven-digit code for a period that starts at date and lasts amount days (unit 0)
	 * or months (any other unit). It packs the field-wise differences between end and start, not
	 * the period's length. Jan 30 plus 5 days is Feb 4, so the month difference is 1 and the day
	 * difference is 4 - 30 = -26, sent as dayFlag 0 with 26.
	 */
	public static String generatePeriodCode(final String str, final String key, final Date date, final int amount, final int mode, final int unit) {
		final Calendar startCalendar = Calendar.getInstance();
		final Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTime(date);
		startCalendar.setTime(date);
		if (unit == 0) {
			endCalendar.add(5, amount);
		} else {
			endCalendar.add(2, amount);
		}

		// Differences of Calendar fields can be negative: December to January gives 0 - 11 = -11,
		// so months is 11, monthFlag 0 and yearFlag 1.
		final int yearDiff = endCalendar.get(1) - startCalendar.get(1);
		final int yearFlag = yearDiff > 0 ? 1 : 0;
		final int monthDiff = endCalendar.get(2) - startCalendar.get(2);
		final int dayDiff = endCalendar.get(5) - startCalendar.get(5);
		// The seed input is str without its first four characters, then the first six characters
		// of key, then the start date as year since 2000, month and day. key must have at least
		// six characters.
		final String seedInput = CipherUtil.prepare(str.substring(4, str.length()) + key.substring(0, 6)
				+ toHexPadded(startCalendar.get(1) - 2000, 2) + toHexPadded(startCalendar.get(2) + 1, 2)
				+ toHexPadded(startCalendar.get(5), 2));
		String encrypted = CipherUtil.encrypt(seedInput);
		if (encrypted.length() == 32) {
			encrypted = encrypted.substring(0, 16);
		}

		final byte first = hexToBytes(encrypted)[0];
		final byte second = hexToBytes(encrypted)[1];
		final int monthFlag = monthDiff > 0 ? 1 : 0;
		final int dayFlag = dayDiff > 0 ? 1 : 0;
		final int months = Math.abs(monthDiff);
		final int days = Math.abs(dayDiff);
		String code;
		// From bit 20 down: mode above yearFlag and monthFlag, then the seed low nibble, then
		// dayFlag above days bits 2..4. Next come days bits 0..1 above two bits of the second seed
		// byte, the seed high nibble, and finally months' low four bits. mode is shifted unmasked,
		// so only 0..3 stays inside its nibble.
		for (code = String.valueOf((second & 3 | (days & 3) << 2) << 8 | ((first & 0xf) << 16
				| (monthFlag & 1 | (mode << 2 | (yearFlag & 1) << 1)) << 20 | ((1 & dayFlag) << 3 | (days & 0x1f) >> 2) << 12)
				| (first & 0xf0) >> 4 << 4 | months & 0xf); code.length() < 7; code = "" + code) {
		}

		return code.length() > 7 ? "" : code;
	}

	/**
	 * Elements are hex strings appended as given after a count byte; the count is the number of
	 * elements, not their byte length.
	 */
	public static String buildFrame2(final String str, final String key, final List values) {
		final String keyPart = selectKeyPart(str, key);
		String items = "";
		final int size = values.size();
		for (int index = 0; index < values.size(); ++index) {
			items = items + (String) values.get(index);
		}

		final String payload = "" + keyPart + key + toHexPadded(size, 2) + items;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Rotated form of generateDateCode. The encrypted input starts with number's low byte in hex
	 * and a fixed part, and lists day before month and year.
	 */
	public static String generateRotatedDateCode(final Date date, final int primary, final int secondary, final int number, final int flag) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		final int year = calendar.get(1) - 2000;
		final int month = calendar.get(2) + 1;
		final int day = calendar.get(5);
		final String numberHex = toHexPadded(number & 0xff, 2);
		final String encrypted = CipherUtil.encrypt(CipherUtil.prepare(numberHex + "".substring(2, 4) + toHexPadded(primary, 4)
				+ toHexPadded(secondary, 2) + toHexPadded(day, 2) + toHexPadded(month, 2) + toHexPadded(year, 2)));
		final byte seed = (byte) (hexToBytes(encrypted.length() == 32 ? encrypted.substring(0, 16) : encrypted)[0] & 0xff);
		final int count = number & 0x3ff;
		final int shift = seed & 0xf;
		// The 15-bit value puts number bits 7..9 at 12..14, bits 3..6 at 8..11, and bits 0..2
		// above the flag at 4..7. The seed high nibble fills 0..3, and the seed low nibble is the
		// rotation amount.
		final int value = (((count & 7) << 1 | flag & 1) & 0xf) << 4
				| (((count & 0x380) >> 7 & 0xf) << 12 | ((count & 0x78) >> 3 & 0xf & 0xf) << 8) | (seed & 0xf0) >> 4 & 0xf;
		int mask = 0;
		for (int bit = 0; bit < shift; ++bit) {
			mask += 1 << bit;
		}

		// rotate the 15-bit value right by shift
		final int rotated = value >> shift | (value & mask) << 15 - shift;
		String code;
		// The output has the same layout as in generateRotatedSlotCode: rotated nibbles moved up
		// four bits, the shift in the lowest nibble, the total below 2^19.
		for (code = String.valueOf((rotated & 0xf) << 4
				| ((0xf000 & rotated) >> 12 << 16 | (rotated & 0xf00) >> 8 << 12 | (rotated & 0xf0) >> 4 << 8) | shift & 0xf);
				code.length() < 6; code = "" + code) {
		}

		return code.length() > 6 ? "" : code;
	}

	/**
	 * Converts only the first three bytes to hex, so an array shorter than three throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String toHexPrefix(final byte[] bytes) {
		String hex = "";
		for (int index = 0; index < 3; ++index) {
			String digits = Integer.toHexString(bytes[index] & 0xff);
			if (digits.length() == 1) {
				digits = "" + digits;
			}

			hex = hex + digits.toUpperCase();
		}

		return hex;
	}

	public static List parseEntryB(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	/**
	 * For frames of at least eight characters after removing spaces, parses characters 4..6 as
	 * hex, so 0B gives 11.
	 */
	public static int parseFrameLength(final String data) {
		final String frame = data.replace(" ", "");
		return Integer.parseInt(8 <= frame.length() ? frame.substring(4, 6) : "", 16);
	}

	public static String getAlgorithm() {
		return "AES";
	}

	/**
	 * The key part is followed by the current packed time.
	 */
	public static String buildFrame3(final String str, final String key) {
		final String payload = "" + selectKeyPart(str, key) + key + packCurrentTime();
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static String buildFrame3(final String str, final String key, final int value) {
		final String payload = "" + selectKeyPart(str, key) + key + toHexPadded(value, 2);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Splices data: its first four characters go before the key part and the rest after the key.
	 * No length byte is added, and the checksum covers only this payload. data shorter than four
	 * characters throws.
	 */
	public static String buildFrame3(final String str, final String key, final String data) {
		final String keyPart = selectKeyPart(str, key);
		final String payload = "" + data.substring(0, 4) + keyPart + key + data.substring(4, data.length());
		return "" + "" + payload + computeChecksum("" + payload);
	}

	/**
	 * Rotated form of generatePeriodCode, with the same seed input and field differences. Here the
	 * rotation amount comes from the low two bits of days and of months rather than from the seed.
	 */
	public static String generateRotatedPeriodCode(final String str, final String key, final Date date, final int amount, final int mode, final int unit) {
		final Calendar startCalendar = Calendar.getInstance();
		final Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTime(date);
		startCalendar.setTime(date);
		if (unit == 0) {
			endCalendar.add(5, amount);
		} else {
			endCalendar.add(2, amount);
		}

		final int yearFlag = endCalendar.get(1) - startCalendar.get(1) > 0 ? 1 : 0;
		final int monthDiff = endCalendar.get(2) - startCalendar.get(2);
		final int dayDiff = endCalendar.get(5) - startCalendar.get(5);
		String encrypted = CipherUtil.encrypt(CipherUtil.prepare(str.substring(4, str.length()) + key.substring(0, 6)
				+ toHexPadded(startCalendar.get(1) - 2000, 2) + toHexPadded(startCalendar.get(2) + 1, 2)
				+ toHexPadded(startCalendar.get(5), 2)));
		if (encrypted.length() == 32) {
			encrypted = encrypted.substring(0, 16);
		}

		final byte first = hexToBytes(encrypted)[0];
		final byte second = hexToBytes(encrypted)[1];
		final int monthFlag = monthDiff > 0 ? 1 : 0;
		final int dayFlag = dayDiff > 0 ? 1 : 0;
		final int months = Math.abs(monthDiff);
		final int days = Math.abs(dayDiff);
		final int seedNibble = first & 0xf;
		// days 26 (binary 11010) and months 1 give 8 + 0 + 0 + 1 = 9.
		final int shift = (days & 2) >> 1 << 3 | (days & 1) << 2 | (months & 2) >> 1 << 1 | months & 1;
		// The low two bits of days and of months are replaced by seed bits 3..2 and 1..0, because
		// those bits already travel in the shift nibble.
		final int dayBits = days >> 2 << 2 | (seedNibble & 8) >> 3 << 1 | (seedNibble & 4) >> 2;
		// 19-bit layout from bit 16: mode, yearFlag and monthFlag, then the months nibble at 12
		// and dayFlag above dayBits 2..4 at 8. Next are dayBits 0..1 above two bits of the second
		// seed byte at 4, and the seed high nibble at 0. Only mode 0 or 1 keeps the value inside
		// the 19 rotated bits.
		final int value = (second & 3 | (dayBits & 3) << 2) << 4 | (((yearFlag & 1) << 1 | mode << 2 | monthFlag & 1) << 16
				| ((months >> 2 << 2 | (seedNibble & 2) >> 1 << 1 | seedNibble & 1) & 0xf) << 12
				| ((dayFlag & 1) << 3 | (dayBits & 0x1f) >> 2) << 8) | (first & 0xf0) >> 4;
		int mask = 0;
		for (int bit = 0; bit < shift; ++bit) {
			mask += 1 << bit;
		}

		// rotate the 19-bit value right by shift
		final int rotated = (value & mask) << 19 - shift | value >> shift;
		String code;
		// shift sits in the lowest nibble and the rotated nibbles move up four bits, keeping the
		// code below 2^23.
		for (code = String.valueOf((rotated & 0xf) << 4 | ((0xf0000 & rotated) >> 16 << 20 | (0xf000 & rotated) >> 12 << 16
				| (rotated & 0xf00) >> 8 << 12 | (rotated & 0xf0) >> 4 << 8) | shift); code.length() < 7; code = "" + code) {
		}

		return code.length() > 7 ? "" : code;
	}

	/**
	 * Works like the buildFrame overload that takes an Integer list, but without the count byte.
	 */
	public static String buildFrame3(final String str, final String key, final List values) {
		final String keyPart = selectKeyPart(str, key);
		String items = "";
		for (int index = 0; index < values.size(); ++index) {
			items = items + toHexPadded(((Integer) values.get(index)).intValue(), 2);
		}

		final String payload = "" + keyPart + key + items;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Fields sit at 22..26 and 26..30 (two bytes each), at 30..32, and at 32..36 (two bytes).
	 */
	public static List parseEntryC(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		list.add(frame.substring(22, 26));
		list.add(frame.substring(26, 30));
		list.add(frame.substring(30, 32));
		list.add(frame.substring(32, 36));
		// The final byte at 36..38 is read only when the frame has at least 40 characters.
		if (36 <= frame.length() - 4) {
			list.add(frame.substring(36, 38));
		}

		return list;
	}

	public static String getMode() {
		return "ECB";
	}

	/**
	 * Returns the first four characters of a frame of at least eight, otherwise a fixed fallback.
	 */
	public static String extractHeader(final String data) {
		final String frame = data.replace(" ", "");
		return 8 <= frame.length() ? frame.substring(0, 4) : "";
	}

	public static String buildFrame4(final String str, final String key) {
		final String payload = "" + selectKeyPart(str, key) + key + packCurrentTime();
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Returns a six-character code from a hash of the key material, today's date and an end slot,
	 * with its digits shuffled. When key has at most eight characters and a constant comparison
	 * holds, key is first replaced by 16 ciphertext characters. That new length then also decides
	 * whether selectKeyPart keeps str.
	 */
	public static String generateCode(final String str, String key, final int minutes) {
		if (key.length() <= 8 && "ffff".equals("")) {
			key = CipherUtil.encrypt(CipherUtil.prepare(str + key)).substring(0, 16);
		}

		final String keyPart = selectKeyPart(str, key);
		final Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(1) - 2000;
		final int month = calendar.get(2) + 1;
		final int day = calendar.get(5);
		// The -15 and +15 cancel, so endMinute is minutes since midnight plus the requested
		// minutes. It is capped at 1440 on the next line, the end of the day.
		final int endMinute = calendar.get(11) * 60 + (calendar.get(12) - 15) + (minutes + 15);
		final double capped = endMinute <= 1440 ? endMinute : 1440;
		// Rounds to the nearest quarter hour: at 10:20 with 60 minutes, 680 gives 687.5 / 15 = 45.
		// The cap gives 96, so slot never exceeds two digits.
		final int slot = (int) ((capped + 7.5) / 15.0);
		final String input = "" + keyPart + key + toHexPadded(year, 2) + toHexPadded(month, 2) + toHexPadded(day, 2) + toHexPadded(slot, 2);
		// Integer.parseInt throws NumberFormatException if the hash's hex does not fit an int.
		// Only the last four decimal digits are kept, so 1715004 gives 5004.
		final int hash = Integer.parseInt(HashUtil.hash(input), 16);
		StringBuilder builder = new StringBuilder();
		builder.append(hash % 10000);
		while (true) {
			final String digits = builder.toString();
			if (digits.length() >= 4) {
				final String slotText = String.valueOf(slot);
				final String slotDigits = 1 == slotText.length() ? "" + slot : slotText;
				// The four hash digits and the slot digits are reordered as positions 0, 4, 2, 3,
				// 5, 1, so 1234 with slot 45 forms 123445 and returns 143452. With fewer than six
				// characters the result keeps the array's default NUL characters.
				final char[] chars = (digits + slotDigits).toCharArray();
				final char[] shuffled = new char[chars.length];
				if (chars.length >= 6) {
					shuffled[0] = chars[0];
					shuffled[1] = chars[4];
					shuffled[2] = chars[2];
					shuffled[3] = chars[3];
					shuffled[4] = chars[5];
					shuffled[5] = chars[1];
				}

				return String.valueOf(shuffled);
			}

			builder = new StringBuilder("");
			builder.append(digits);
		}
	}

	/**
	 * Text bytes use the platform default charset and are preceded by their count as one byte;
	 * more than 255 bytes keep only the count's low byte.
	 */
	public static String buildFrame4(final String str, final String key, final String text) {
		final String keyPart = selectKeyPart(str, key);
		final byte[] bytes = text.getBytes();
		final String payload = "" + keyPart + key + toHexPadded(bytes.length, 2) + toHexString(bytes);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static List parseEntryD(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	public static int parseHex(final String hex) {
		return Integer.parseInt(hex, 16);
	}

	public static String getBlank() {
		return "";
	}

	public static String buildFrame5(final String str, final String key) {
		final String payload = "" + selectKeyPart(str, key) + key;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static String buildFrame5(final String str, final String key, final int value) {
		final String payload = "" + selectKeyPart(str, key) + key + toHexPadded(value, 2);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Puts key before str with no selectKeyPart, then the current packed time and data; a null
	 * data adds a fixed string instead.
	 */
	public static String buildFrame5(final String str, final String key, final String data) {
		final String extra = data == null ? "" : data;
		final String payload = "" + key + str + packCurrentTime() + extra;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static List parseEntryE(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	// current local time in the packed date format
	private static String packCurrentTime() {
		final Calendar calendar = Calendar.getInstance();
		// Same layout as packDateTime, except that the year is always reduced by 2000 here.
		return toHexPadded((calendar.get(1) - 2000 << 26 & 0xfc000000) + (calendar.get(2) + 1 << 22 & 0x3c00000)
				+ (calendar.get(5) << 17 & 0x3e0000) + (calendar.get(11) << 12 & 0x1f000)
				+ (calendar.get(12) << 6 & 0xfc0) + (calendar.get(13) & 0x3f), 8);
	}

	/**
	 * XORs every decoded byte. The bytes are signed, so the running value stays in -128..127, and
	 * toHexPadded keeps the low two digits, turning -1 into FF. Bytes 05 12 give 17, and empty
	 * input gives 00.
	 */
	public static String computeChecksum(final String hex) {
		final byte[] bytes = hexToBytes(hex);
		int checksum = 0;
		for (int index = 0; index < bytes.length; ++index) {
			checksum ^= bytes[index];
		}

		return toHexPadded(checksum, 2);
	}

	public static String buildFrame6(final String str, final String key) {
		final String payload = "" + selectKeyPart(str, key) + key;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * str is always included, and value is sent as two bytes.
	 */
	public static String buildFrame6(final String str, final String key, final int value) {
		final String payload = "" + str + key + toHexPadded(value, 4);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * The order is str, data, key, then the current packed time.
	 */
	public static String buildFrame6(final String str, final String key, final String data) {
		final String payload = "" + str + data + key + packCurrentTime();
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static List parseEntryF(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	/**
	 * str and key are joined without selectKeyPart, so str is sent for any key length.
	 */
	public static String buildFrame7(final String str, final String key) {
		final String payload = "" + str + key;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static String buildFrame7(final String str, final String key, final int value) {
		final String payload = "" + str + key + toHexPadded(value, 2);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static String buildFrame7(final String str, final String key, final String data) {
		final String payload = "" + selectKeyPart(str, key) + key + data;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static List parseEntryG(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	/**
	 * Writes message at Log.e priority, but only when Constants.DEBUGGABLE is true.
	 */
	public static void logDebug(final String message) {
		if (!Constants.DEBUGGABLE) {
			return;
		}

		Log.e("", message);
	}

	/**
	 * str is the whole payload; an odd length is rounded down by the integer division in the
	 * length byte.
	 */
	public static String buildFrame8(final String str) {
		final String payload = "" + str;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static String buildFrame8(final String str, final String key) {
		final String payload = "" + str + key;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Four zero hex digits (two zero bytes) come before the text's byte count and its hex.
	 */
	public static String buildFrame8(final String str, final String key, final String text) {
		final String keyPart = selectKeyPart(str, key);
		final String textHex = toHexString(text.getBytes());
		final String payload = "" + keyPart + key + "0000" + toHexPadded(textHex.length() / 2, 2) + textHex;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static List parseEntryH(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	/**
	 * Inverse of packDateTime: the eight hex digits are parsed as a long, kept as their low 32
	 * bits, and split into fields, with 2000 added to the year. 6162DB5E decodes to 2024-05-17
	 * 13:45:30. Text that is not hex prints a stack trace and returns a fallback.
	 */
	private static String formatTimestamp(final String hex) {
		int year;
		int month;
		int day;
		int hour;
		int minute;
		int second;
		try {
			final int packed = (int) Long.parseLong(hex, 16);
			year = ((0xfc000000 & packed) >> 26) + 2000;
			month = (0x3c00000 & packed) >> 22;
			day = (0x3e0000 & packed) >> 17;
			hour = (0x1f000 & packed) >> 12;
			minute = (packed & 0xfc0) >> 6;
			second = packed & 0x3f;
		} catch (Exception exception) {
			exception.printStackTrace();
			return "";
		}

		try {
			final Calendar calendar = Calendar.getInstance();
			// Calendar months are zero-based, so one is subtracted. set does not touch the
			// milliseconds inherited from getInstance.
			calendar.set(year, month - 1, day, hour, minute, second);
			final Date time = calendar.getTime();
			return dateFormat.format(time);
		} catch (Exception ignored) {
		}

		// Reached only when building or formatting the date throws.
		return "";
	}

	public static String buildFrame9(final String str, final String key) {
		final String payload = "" + selectKeyPart(str, key) + key;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * The text's byte count as one byte and its hex follow a fixed piece after the key.
	 */
	public static String buildFrame9(final String str, final String key, final String text) {
		final String keyPart = selectKeyPart(str, key);
		final String textHex = toHexString(text.getBytes());
		final String payload = "" + keyPart + key + "" + toHexPadded(textHex.length() / 2, 2) + textHex;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static List parseEntryI(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		// The third field is read only when the frame is longer than 24 characters, so a frame of
		// exactly 24 also gets the fallback although 22..24 exists.
		list.add(24 >= frame.length() ? "" : frame.substring(22, 24));
		return list;
	}

	/**
	 * Removes only space characters; tabs or line breaks stay in and shift every fixed offset used
	 * by the parsers.
	 */
	private static String stripSpaces(final String data) {
		return data.replace(" ", "");
	}

	public static String buildFrame10(final String str, final String key) {
		final String payload = "" + selectKeyPart(str, key) + key;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * str is always included here, followed by key and the raw data.
	 */
	public static String buildFrame10(final String str, final String key, final String data) {
		final String payload = "" + str + key + data;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static List parseEntryJ(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		list.add(frame.substring(22, 24));
		return list;
	}

	public static String buildFrame11(final String str, final String key) {
		final String payload = "" + selectKeyPart(str, key) + key;
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	/**
	 * Produces the same payload as buildFrame4 with text, built from the text's byte count and
	 * hex.
	 */
	public static String buildFrame11(final String str, final String key, final String text) {
		final String keyPart = selectKeyPart(str, key);
		final int textLength = text.getBytes().length;
		final byte[] bytes = text.getBytes();
		final String payload = "" + keyPart + key + toHexPadded(textLength, 2) + toHexString(bytes);
		final String length = toHexPadded(payload.length() / 2 + 1, 2);
		return "" + length + payload + computeChecksum(length + payload);
	}

	public static List parseEntryK(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		list.add(frame.substring(22, 24));
		return list;
	}

	// the prefix is only sent along with an 8-character key
	private static String selectKeyPart(String str, String key) {
		int len = key.length();
		String ret = str;
		// The result depends only on key's length: 1234ABCD keeps str, while an empty or
		// 16-character key drops it.
		if(len == 8)
			ret = str;
		else
			ret = "";

		return ret;
	}

	public static List parseEntryL(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		list.add(frame.substring(22, 24));
		return list;
	}

	public static List parseRecordA2(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	public static List parseRecordB2(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	/**
	 * The bytes at 22..24 and 24..26 stay as hex text, while the four bytes from 26 to 34 are
	 * converted to decimal, so 0C becomes 12. All six are joined into one list entry with fixed
	 * separators, and a final byte at 34..36 follows. Non-hex text throws NumberFormatException.
	 */
	public static List parseRecordC2(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		final String first = frame.substring(22, 24);
		final String second = frame.substring(24, 26);
		final String third = frame.substring(26, 28);
		final String fourth = frame.substring(28, 30);
		final String fifth = frame.substring(30, 32);
		final String sixth = frame.substring(32, 34);
		list.add("" + first + "" + second + "" + Integer.parseInt(third, 16) + "" + Integer.parseInt(fourth, 16) + ""
				+ Integer.parseInt(fifth, 16) + "" + Integer.parseInt(sixth, 16));
		list.add(frame.substring(34, 36));
		return list;
	}

	/**
	 * Single bytes at 22 and 24 are followed by a 4-byte field at 26..34 and a final byte, so the
	 * frame needs 36 characters.
	 */
	public static List parseEntryP(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		list.add(frame.substring(22, 24));
		list.add(frame.substring(24, 26));
		list.add(frame.substring(26, 34));
		list.add(frame.substring(34, 36));
		return list;
	}

	public static List parseEntryQ(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		list.add(frame.substring(22, 24));
		list.add(frame.substring(24, 26));
		return list;
	}

	public static List parseEntryR(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	/**
	 * Six single bytes from 22 to 34 follow the two head fields.
	 */
	public static List parseEntryS(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		list.add(frame.substring(22, 24));
		list.add(frame.substring(24, 26));
		list.add(frame.substring(26, 28));
		list.add(frame.substring(28, 30));
		list.add(frame.substring(30, 32));
		list.add(frame.substring(32, 34));
		return list;
	}

	public static List parseEntryT(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	public static List parseEntryU(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	public static List parseEntryV(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	public static List parseEntryW(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	public static List parseEntryX(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

	/**
	 * After the head come two 2-byte fields at 22..30 and five 4-byte fields at 30..70, so the
	 * frame must have at least 70 characters.
	 */
	public static List parseEntryY(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		list.add(frame.substring(22, 26));
		list.add(frame.substring(26, 30));
		list.add(frame.substring(30, 38));
		list.add(frame.substring(38, 46));
		list.add(frame.substring(46, 54));
		list.add(frame.substring(54, 62));
		list.add(frame.substring(62, 70));
		return list;
	}

	public static List parseEntryZ(final List list, final String data) {
		final String frame = stripSpaces(data);
		list.add(frame.substring(12, 20));
		list.add(frame.substring(20, 22));
		return list;
	}

}
