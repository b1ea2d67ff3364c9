/*
 * Static helpers used across the app's screens, covering device identification, font loading,
 * Gregorian-to-Jalali date text, relative "time ago" text, avatar badge styling, link styling in
 * TextViews, hashing, Base64, intents for viewing, sharing and email, and styled toasts. The
 * shared Typeface in font ties several of them together: loadFont must run before applyFont,
 * showShortToast, showLongToast or copyToClipboard can use the chosen face. formatRelativeDate
 * falls back to formatJalaliDate for any date that is neither today nor yesterday.
 * formatRelativeDate and formatTimeAgo pass their output through toPersianDigits. The font, badge
 * and clipboard helpers read static state held in Prefs and MainActivity, so that state must be
 * filled first.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.zenrira.cafejomle.Activities.MainActivity;
import ir.zenrira.cafejomle.MyViews.CircleImageView;
import ir.zenrira.cafejomle.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    /**
     * Shared by every caller, so a later loadFont call changes the face used by applyFont and the
     * toasts from then on.
     */
    public static Typeface font;

    /**
     * Returns the Wi-Fi MAC address on devices below API 23 when one is readable, and
     * Settings.Secure.ANDROID_ID otherwise. The MAC check rejects null, empty and the fixed
     * 02:00:00:00:00:00 value the platform reports when real MAC access is withheld, so those
     * cases fall through to ANDROID_ID. From API 23 the MAC branch is skipped entirely, so the id
     * format depends on the OS version: a colon-separated MAC on old devices and a hex string on
     * newer ones.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        String deviceId = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String wifiMacAddress = wm.getConnectionInfo().getMacAddress();
            if (wifiMacAddress != null && !wifiMacAddress.isEmpty() && !wifiMacAddress.equals("02:00:00:00:00:00")) {
                deviceId = wifiMacAddress;
                return deviceId;
            }
        }
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceId;

    }

    /**
     * This sets the shared font from Prefs.fontId, and any value other than 1 to 4 uses the
     * default asset. AppUtils.font stays null until this runs, and applyFont and both toast
     * helpers read it.
     */
    public static void loadFont(Context context) {
        String fontFile;
        switch (Prefs.fontId) {
            case 1:
                fontFile = "i";
                break;
            case 2:
                fontFile = "dastnevis.otf";
                break;
            case 3:
                fontFile = "Morvarid.ttf";
                break;
            case 4:
                fontFile = "AAfsaneh.ttf";
                break;
            default:
                fontFile = "s";
                break;
        }
        // createFromAsset reads the file from the APK's assets folder, so every name in the switch
        // must match a file shipped there.
        font = Typeface.createFromAsset(context.getAssets(), fontFile);
    }


    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into Jalali text made of the day, the Persian month
     * name, the Jalali year, the Persian word for hour, and then HH:mm:ss. If the string does not
     * parse, the stack trace is printed and the current time is formatted instead, because date_c
     * starts as new Date(). The conversion is plain arithmetic on the Gregorian day of year, split
     * by whether the Gregorian year is divisible by four.
     */
    public static String formatJalaliDate(String time) {

        // Parsing uses the device's default time zone, and getYear, getMonth and getDate below
        // read the same zone, so the converted date is the wall-clock date written in the string.
        SimpleDateFormat datePrior = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date_c = new Date();
        try {
            date_c = datePrior.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat myFormatt_t = new SimpleDateFormat("HH:mm:ss");

        // Gregorian to Jalali (Persian) date conversion
        int gyr, gmr, gdr, doy;
        // These are the cumulative days before each Gregorian month: dpm for common years and idpm
        // for years divisible by four, where every month from March on starts one day later. They
        // are indexed by gmr - 1, which stays in 0 to 11 because getMonth returns 0 to 11.
        int dpm[] = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int idpm[] = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};
        // Date.getYear counts from 1900 and getMonth from zero, hence the +1900 and +1.
        gyr = date_c.getYear() + 1900;
        gmr = date_c.getMonth() + 1;
        gdr = date_c.getDate();
        int firstKh, kabiseh;
        int month;
        // Starts at 31 because the branches where firstKh is an exact multiple of 31 set only
        // month. Those cases land on the last day of a 31-day Jalali month, which this default
        // supplies; for example, firstKh 31 gives month 1, day 31.
        int day = 31;
        // Common-year branch. Day of year 79 (20 March) is the last day before the Jalali new
        // year, so days up to 79 fall in the last three months of the previous Jalali year and
        // later days fall in the new one.
        if ((gyr % 4) != 0) {
            doy = dpm[gmr - 1] + gdr;
            // In this winter part firstKh counts days from the start of Jalali month 10, cut into
            // 30-day months. For example, 1 January 2023 gives doy 1 and firstKh 11, which is
            // month 10, day 11, year 2023 - 622 = 1401.
            if (doy <= 79) {
                // One extra day is added after 1996 in years one past a multiple of four, which
                // shifts the January to March mapping by a day in those years.
                firstKh = doy + (gyr > 1996 && gyr % 4 == 1 ? 11 : 10);
                if (firstKh % 30 != 0) {
                    month = firstKh / 30 + 10;
                    day = firstKh % 30;
                } else {
                    month = firstKh / 30 + 9;
                    day = 30;
                }
                gyr = gyr - 622;
            } else {
                // Here firstKh counts days from the Jalali new year, with 1 as the first day of
                // month 1. For example, 21 March 2023 gives doy 80 and firstKh 1, which is month
                // 1, day 1, year 2023 - 621 = 1402.
                firstKh = doy - 79;
                // The first six Jalali months have 31 days, 186 in all. Past that point firstKh is
                // rebased and cut into 30-day months starting at month 7; for example, 23
                // September 2023 gives doy 266 and firstKh 187, rebased to 1, which is month 7,
                // day 1.
                if (firstKh > 186) {
                    firstKh = firstKh - 186;
                    if (firstKh % 30 != 0) {
                        month = firstKh / 30 + 7;
                        day = firstKh % 30;
                    } else {
                        month = firstKh / 30 + 6;
                        day = 30;
                    }
                } else if (firstKh % 31 == 0) {
                    // On an exact multiple of 31 the date is the month's last day, and day keeps
                    // its default 31; for example, firstKh 62 gives month 2, day 31.
                    month = firstKh / 31;
                } else {
                    month = firstKh / 31 + 1;
                    day = firstKh % 31;
                }
                gyr = gyr - 621;
            }

        } else {
            // Years divisible by four use the idpm table and a new-year threshold of day 79 from
            // 1996 on, or 80 before; winter days always add 10. For example, 20 March 2024 gives
            // doy 80, which is above 79, so firstKh is 1: month 1, day 1, year 1403.
            doy = idpm[gmr - 1] + gdr;
            if (gyr >= 1996) kabiseh = 79;
            else kabiseh = 80;

            if (doy <= kabiseh) {
                firstKh = doy + 10;
                if (firstKh % 30 != 0) {
                    month = firstKh / 30 + 10;
                    day = firstKh % 30;
                } else {
                    month = firstKh / 30 + 9;
                    day = 30;
                }
                gyr = gyr - 622;
            } else {
                firstKh = doy - kabiseh;
                if (firstKh > 186) {
                    firstKh = firstKh - 186;
                    if (firstKh % 30 != 0) {
                        month = firstKh / 30 + 7;
                        day = firstKh % 30;
                    } else {
                        month = firstKh / 30 + 6;
                        day = 30;
                    }
                } else if (firstKh % 31 == 0) {
                    month = firstKh / 31;
                } else {
                    month = firstKh / 31 + 1;
                    day = firstKh % 31;
                }
                gyr = gyr - 621;
            }

        }

        // Maps months 1 to 12 to their Persian names; any other value leaves the empty string in
        // the output.
        String month_no = "";
        switch (month) {
            case 1:
                month_no = "فروردين";
                break;
            case 2:
                month_no = "اردیبهشت";
                break;
            case 3:
                month_no = "خرداد";
                break;
            case 4:
                month_no = "تیر";
                break;
            case 5:
                month_no = "مرداد";
                break;
            case 6:
                month_no = "شهریور";
                break;
            case 7:
                month_no = "مهر";
                break;
            case 8:
                month_no = "آبان";
                break;
            case 9:
                month_no = "آذر";
                break;
            case 10:
                month_no = "دی";
                break;
            case 11:
                month_no = "بهمن";
                break;
            case 12:
                month_no = "اسفند";
                break;
        }

        // The time part comes from a separate HH:mm:ss formatter applied to the same parsed Date,
        // so it matches the clock time in the input.
        String date = day + " " + month_no + " " + gyr + " ساعت " + myFormatt_t.format(date_c);
        return date;
    }


    /**
     * Returns Persian-digit text for a "yyyy-MM-dd HH:mm:ss" timestamp. Within 30 seconds it
     * returns a fixed "moments ago" phrase; when the Jalali date matches today's or yesterday's it
     * returns "today at" or "yesterday at" plus the clock time; otherwise it returns the full
     * formatJalaliDate text. It converts the input, now, and now minus one day to Jalali with the
     * same arithmetic as formatJalaliDate, then compares day, month and year. Any exception,
     * including a parse failure, prints the trace and returns an empty string.
     */
    public static String formatRelativeDate(String time) {

        SimpleDateFormat time_formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date_i = time_formatter.parse(time);
            // The zone is set only after the input is parsed, so the input is read in the device
            // zone. Formatting and then parsing now with the same Iran zone gives back the current
            // instant cut to whole seconds, so diff_seconds is real elapsed time when the input is
            // device-local.
            time_formatter.setTimeZone(TimeZone.getTimeZone("Iran"));
            Date date_c = time_formatter.parse(time_formatter.format(new Date()));
            long diff_seconds = (long) ((date_c.getTime() - date_i.getTime()) / 1000);
            // Negative differences, from timestamps in the future, are also under 30 and get the
            // same phrase.
            if (diff_seconds < 30) {
                return "چند لحظه پیش";
            }

            // Jalali date of the given time
            int gyr, gmr, gdr, doy;
            int dpm[] = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
            int idpm[] = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};
            // The same Jalali arithmetic as formatJalaliDate, applied to the input timestamp.
            gyr = date_i.getYear() + 1900;
            gmr = date_i.getMonth() + 1;
            gdr = date_i.getDate();
            int firstKh, kabiseh;
            int month;
            int day = 31;
            if ((gyr % 4) != 0) {
                doy = dpm[gmr - 1] + gdr;
                if (doy <= 79) {
                    firstKh = doy + (gyr > 1996 && gyr % 4 == 1 ? 11 : 10);
                    if (firstKh % 30 != 0) {
                        month = firstKh / 30 + 10;
                        day = firstKh % 30;
                    } else {
                        month = firstKh / 30 + 9;
                        day = 30;
                    }
                    gyr = gyr - 622;
                } else {
                    firstKh = doy - 79;
                    if (firstKh > 186) {
                        firstKh = firstKh - 186;
                        if (firstKh % 30 != 0) {
                            month = firstKh / 30 + 7;
                            day = firstKh % 30;
                        } else {
                            month = firstKh / 30 + 6;
                            day = 30;
                        }
                    } else if (firstKh % 31 == 0) {
                        month = firstKh / 31;
                    } else {
                        month = firstKh / 31 + 1;
                        day = firstKh % 31;
                    }
                    gyr = gyr - 621;
                }

            } else {
                doy = idpm[gmr - 1] + gdr;
                if (gyr >= 1996) kabiseh = 79;
                else kabiseh = 80;

                if (doy <= kabiseh) {
                    firstKh = doy + 10;
                    if (firstKh % 30 != 0) {
                        month = firstKh / 30 + 10;
                        day = firstKh % 30;
                    } else {
                        month = firstKh / 30 + 9;
                        day = 30;
                    }
                    gyr = gyr - 622;
                } else {
                    firstKh = doy - kabiseh;
                    if (firstKh > 186) {
                        firstKh = firstKh - 186;
                        if (firstKh % 30 != 0) {
                            month = firstKh / 30 + 7;
                            day = firstKh % 30;
                        } else {
                            month = firstKh / 30 + 6;
                            day = 30;
                        }
                    } else if (firstKh % 31 == 0) {
                        month = firstKh / 31;
                    } else {
                        month = firstKh / 31 + 1;
                        day = firstKh % 31;
                    }
                    gyr = gyr - 621;
                }

            }

            // Jalali date of now

            int gyr_c, gmr_c, gdr_c, doy_c;
            int dpm_c[] = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
            int idpm_c[] = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};
            // The same arithmetic applied to now, giving day_c, month_c and gyr_c.
            gyr_c = date_c.getYear() + 1900;
            gmr_c = date_c.getMonth() + 1;
            gdr_c = date_c.getDate();
            int firstKh_c, kabiseh_c;
            int month_c;
            int day_c = 31;
            if ((gyr_c % 4) != 0) {
                doy_c = dpm_c[gmr_c - 1] + gdr_c;
                if (doy_c <= 79) {
                    firstKh_c = doy_c + (gyr_c > 1996 && gyr_c % 4 == 1 ? 11 : 10);
                    if (firstKh_c % 30 != 0) {
                        month_c = firstKh_c / 30 + 10;
                        day_c = firstKh_c % 30;
                    } else {
                        month_c = firstKh_c / 30 + 9;
                        day_c = 30;
                    }
                    gyr_c = gyr_c - 622;
                } else {
                    firstKh_c = doy_c - 79;
                    if (firstKh_c > 186) {
                        firstKh_c = firstKh_c - 186;
                        if (firstKh_c % 30 != 0) {
                            month_c = firstKh_c / 30 + 7;
                            day_c = firstKh_c % 30;
                        } else {
                            month_c = firstKh_c / 30 + 6;
                            day_c = 30;
                        }
                    } else if (firstKh_c % 31 == 0) {
                        month_c = firstKh_c / 31;
                    } else {
                        month_c = firstKh_c / 31 + 1;
                        day_c = firstKh_c % 31;
                    }
                    gyr_c = gyr_c - 621;
                }

            } else {
                doy_c = idpm_c[gmr_c - 1] + gdr_c;
                if (gyr_c >= 1996) kabiseh_c = 79;
                else kabiseh_c = 80;

                if (doy_c <= kabiseh_c) {
                    firstKh_c = doy_c + 10;
                    if (firstKh_c % 30 != 0) {
                        month_c = firstKh_c / 30 + 10;
                        day_c = firstKh_c % 30;
                    } else {
                        month_c = firstKh_c / 30 + 9;
                        day_c = 30;
                    }
                    gyr_c = gyr_c - 622;
                } else {
                    firstKh_c = doy_c - kabiseh_c;
                    if (firstKh_c > 186) {
                        firstKh_c = firstKh_c - 186;
                        if (firstKh_c % 30 != 0) {
                            month_c = firstKh_c / 30 + 7;
                            day_c = firstKh_c % 30;
                        } else {
                            month_c = firstKh_c / 30 + 6;
                            day_c = 30;
                        }
                    } else if (firstKh_c % 31 == 0) {
                        month_c = firstKh_c / 31;
                    } else {
                        month_c = firstKh_c / 31 + 1;
                        day_c = firstKh_c % 31;
                    }
                    gyr_c = gyr_c - 621;
                }

            }

            // Jalali date of yesterday

            Calendar calendar = Calendar.getInstance();
            // Yesterday is found by stepping the calendar back one day from now, so Calendar
            // handles month and year boundaries before the Jalali conversion; for example, 1 March
            // 2023 steps back to 28 February.
            calendar.setTime(date_c);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            Date date_y = calendar.getTime();
            int gyr_y, gmr_y, gdr_y, doy_y;
            int dpm_y[] = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
            int idpm_y[] = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};
            gyr_y = date_y.getYear() + 1900;
            gmr_y = date_y.getMonth() + 1;
            gdr_y = date_y.getDate();
            int firstKh_y, kabiseh_y;
            int month_y;
            int day_y = 31;
            if ((gyr_y % 4) != 0) {
                doy_y = dpm_y[gmr_y - 1] + gdr_y;
                if (doy_y <= 79) {
                    firstKh_y = doy_y + (gyr_y > 1996 && gyr_y % 4 == 1 ? 11 : 10);
                    if (firstKh_y % 30 != 0) {
                        month_y = firstKh_y / 30 + 10;
                        day_y = firstKh_y % 30;
                    } else {
                        month_y = firstKh_y / 30 + 9;
                        day_y = 30;
                    }
                    gyr_y = gyr_y - 622;
                } else {
                    firstKh_y = doy_y - 79;
                    if (firstKh_y > 186) {
                        firstKh_y = firstKh_y - 186;
                        if (firstKh_y % 30 != 0) {
                            month_y = firstKh_y / 30 + 7;
                            day_y = firstKh_y % 30;
                        } else {
                            month_y = firstKh_y / 30 + 6;
                            day_y = 30;
                        }
                    } else if (firstKh_y % 31 == 0) {
                        month_y = firstKh_y / 31;
                    } else {
                        month_y = firstKh_y / 31 + 1;
                        day_y = firstKh_y % 31;
                    }
                    gyr_y = gyr_y - 621;
                }

            } else {
                doy_y = idpm_y[gmr_y - 1] + gdr_y;
                if (gyr_y >= 1996) kabiseh_y = 79;
                else kabiseh_y = 80;

                if (doy_y <= kabiseh_y) {
                    firstKh_y = doy_y + 10;
                    if (firstKh_y % 30 != 0) {
                        month_y = firstKh_y / 30 + 10;
                        day_y = firstKh_y % 30;
                    } else {
                        month_y = firstKh_y / 30 + 9;
                        day_y = 30;
                    }
                    gyr_y = gyr_y - 622;
                } else {
                    firstKh_y = doy_y - kabiseh_y;
                    if (firstKh_y > 186) {
                        firstKh_y = firstKh_y - 186;
                        if (firstKh_y % 30 != 0) {
                            month_y = firstKh_y / 30 + 7;
                            day_y = firstKh_y % 30;
                        } else {
                            month_y = firstKh_y / 30 + 6;
                            day_y = 30;
                        }
                    } else if (firstKh_y % 31 == 0) {
                        month_y = firstKh_y / 31;
                    } else {
                        month_y = firstKh_y / 31 + 1;
                        day_y = firstKh_y % 31;
                    }
                    gyr_y = gyr_y - 621;
                }

            }


            SimpleDateFormat myFormatt_t = new SimpleDateFormat("HH:mm:ss");
            String date;


            // Day, month and year must all match; comparing the day alone would call a timestamp
            // from the same day of last month "today".
            if (day_c == day && month == month_c && gyr == gyr_c) {
                date = "امروز ساعت " + toPersianDigits(myFormatt_t.format(date_i));
            } else if (day == day_y && month == month_y && gyr == gyr_y) {
                // Only the clock time follows the "yesterday" word, converted to Persian digits.
                date = "دیروز ساعت " + toPersianDigits(myFormatt_t.format(date_i));
            } else {
                // Any other date gets the full formatJalaliDate text, and its digits are converted
                // here because that method does not convert them itself.
                date = formatJalaliDate(time);
                date = toPersianDigits(date);
            }
            return date;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }



    /**
     * Looks up userId in the parallel arrays Prefs.cuaIds and Prefs.cubIds, then styles the avatar
     * border and the optional badge icon by the value found. A non-numeric userId makes parseInt
     * throw NumberFormatException. When there is no match, or the value is 0, the border is
     * removed and the icon is hidden.
     */
    public static void setCertificateBadge(ImageView imageView, CircleImageView circleImageView, String userId) {
        int cub = 0;
        int uid = Integer.parseInt(userId);

        // The first index whose cuaIds entry equals uid wins, and cubIds is read at that same
        // index, so cubIds must be at least as long as cuaIds and kept in the same order.
        for (int i = 0; i < Prefs.cuaIds.length; i++) {
            if (Prefs.cuaIds[i] == uid) {
                cub = Prefs.cubIds[i];
                break;
            }

        }

        if (cub != 0) {
            // Values 1 and 2 share the purple border and the plain certificate icon, while 3 to 5
            // each get their own color and icon. A nonzero value outside 1 to 5 matches no case,
            // so both views keep whatever styling they already had.
            switch (cub) {
                case 1:
                case 2:
                    circleImageView.setBorderWidth(3);
                    circleImageView.setBorderColor(Color.parseColor("#7a3fb5"));
                    circleImageView.setBorderOverlay(false);
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.certificate);
                        imageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    circleImageView.setBorderWidth(3);
                    circleImageView.setBorderColor(Color.parseColor("#b5ab0a"));
                    circleImageView.setBorderOverlay(false);
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.certificate_gold);
                        imageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4:
                    circleImageView.setBorderWidth(3);
                    circleImageView.setBorderColor(Color.parseColor("#259957"));
                    circleImageView.setBorderOverlay(false);
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.certificate_green);
                        imageView.setVisibility(View.VISIBLE);
                    }

                    break;
                case 5:
                    circleImageView.setBorderWidth(3);
                    circleImageView.setBorderColor(Color.parseColor("#ff643f"));
                    circleImageView.setBorderOverlay(false);
                    if (imageView != null) {
                        imageView.setImageResource(R.drawable.certificate_orange);
                        imageView.setVisibility(View.VISIBLE);
                    }

                    break;

            }
        } else {
            // Only the width is reset; the border color from an earlier call stays in place.
            circleImageView.setBorderWidth(0);

            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Builds a two-state ColorStateList for checkable widgets: dark gray when unchecked and
     * primaryColor when checked. The negated attribute in the first spec means "state_checked is
     * absent". ColorStateList picks the first spec that matches, so every state lands in exactly
     * one of the two entries.
     */
    public static ColorStateList createCheckColors(int primaryColor) {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked} // checked
        };

        int[] colors = new int[]{
                Color.DKGRAY,
                primaryColor
        };
        ColorStateList csl = new ColorStateList(states, colors);
        return csl;
    }

    /**
     * Wraps the whole text in one CustomTypefaceSpan holding the current shared font, so it should
     * be called after loadFont. The inclusive-inclusive flag makes text inserted at either end of
     * the span take the same face.
     */
    public static CharSequence applyFont(CharSequence text) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new CustomTypefaceSpan(AppUtils.font), 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return ss;
    }


    /**
     * Returns the lowercase 32-character hex MD5 of s, with the string encoded in the platform
     * default charset (UTF-8 on Android). Any exception, including a NullPointerException from a
     * null s, is swallowed and null is returned.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            // For each byte, & binds tighter than |, so the value is (b & 0xFF) | 0x100, which
            // lies between 0x100 and 0x1FF and always has three hex digits. Dropping the first
            // digit keeps two digits, with a leading zero where needed; for example, byte 0x0A
            // gives 0x10A, then "10a", then "0a".
            for (byte aMessageDigest : messageDigest)
                hexString.append(Integer.toHexString(0xFF & aMessageDigest | 0x100).substring(1,3));
            return hexString.toString();

        } catch (Exception ignored) {}
        // Reached only when the try block throws.
        return null;
    }


    /**
     * Opens url in whatever app handles ACTION_VIEW for it. startActivity throws
     * ActivityNotFoundException when nothing can handle the URI, and that exception is not caught
     * here.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Sends plain text through the system chooser under the given title, so the user picks the
     * target app each time.
     */
    public static void shareText(Context context, String text, String title) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        sharingIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sharingIntent, title));
    }

    /**
     * Starts a send intent with the subject, the recipient array and an empty body, behind a
     * chooser with a fixed Persian title. The message/rfc822 type limits the chooser to apps that
     * declare that type.
     */
    public static void sendEmail(Context context, String subject, String[] to) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.setType("message/rfc822");
        context.startActivity(Intent.createChooser(intent, "ارسال ایمیل به از طریق ..."));
    }

    public static void setRtlLayout(Window window) {


            // setLayoutDirection exists only from API 17, so on older versions the window keeps
            // its default direction.
            if (Build.VERSION.SDK_INT >= 17) {
                window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

            }


    }


    /**
     * A URLSpan that keeps its parent's link color and click handling but draws no underline;
     * replaceUrlSpans installs it.
     */
    @SuppressLint("ParcelCreator")
    public static class NoUnderlineUrlSpan extends URLSpan {


        public NoUnderlineUrlSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The parent call has to run first because it turns the underline on; clearing it
            // afterwards is what removes it.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }


    public static void linkifyHashtags(TextView textView) {
        // Matches a # or @ followed by letters, digits, underscores or dots, such as "#cafe.menu"
        // or "@user_1"; the whole match, sign included, becomes the link.
        String regexp = "(#|@)([\\w\\.]+)";
        Pattern p = Pattern.compile(regexp);
        // With an empty scheme and no filters, each link URL is the matched text itself.
        Linkify.addLinks(textView, p, "", null, null);
    }

    /**
     * Shows a short toast whose message TextView gets the shared font, 16sp white text, 10px
     * padding and a gray background. The styling works by looking up android.R.id.message inside
     * the view returned by Toast.getView.
     */
    public static void showShortToast(Context c, String text){
        Toast toast = Toast.makeText(c, text, Toast.LENGTH_SHORT);
        View view = toast.getView();
        TextView toastMessage = (TextView) view.findViewById(android.R.id.message);
        toastMessage.setTypeface(AppUtils.font);
        toastMessage.setTextSize(16);
        toastMessage.setTextColor(Color.WHITE);
        view.setPadding(10,10, 10, 10);
        // The color string is ARGB, alpha 0xDC over gray 0x646464, so the background is mostly
        // opaque.
        view.setBackgroundColor(Color.parseColor("#DC646464"));
        toast.show();
    }


    /** The image link that a post's link pattern found, with "http://" before it when it was written without one. */
    public static String imageLink(Matcher link) {
        return (link.group(1) == null ? "http://" : "") + link.group(0);
    }

    /**
     * Links tokens that end in one of four top-level domains, with or without an http or https
     * prefix, such as "example.com/x". With a null scheme each link URL is kept as matched, so a
     * link written without a prefix gets none added.
     */
    public static void linkifyUrls(TextView textView) {
        // The trailing [(\S)]* is a character class rather than a group, so it takes in any run of
        // non-space characters after the domain, such as a path or query.
        Pattern pattern = Pattern.compile("\\b((https?)://)?(\\S+)[.](com|ir|net|org)[(\\S)]*");
        Linkify.addLinks(textView, pattern, null, null, null);
    }


    /**
     * Returns true only for a string that passes Patterns.EMAIL_ADDRESS and ends in one of the
     * eleven listed domains. Lowercasing first makes the domain check ignore case, so an address
     * ending in an upper-case form of a listed domain also passes.
     */
    public static boolean isSupportedEmail(String email) {
        boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (!isEmail) return false;
        email = email.toLowerCase();
        return email.endsWith("@gmail.com")
                || email.endsWith("@yahoo.com")
                || email.endsWith("@roshdmail.ir")
                || email.endsWith("@chmail.ir")
                || email.endsWith("@live.com")
                || email.endsWith("@hotmail.com")
                || email.endsWith("@vatanmail.ir")
                || email.endsWith("@mihanmail.ir")
                || email.endsWith("@outlook.com")
                || email.endsWith("@mailfa.com")
                || email.endsWith("@ymail.com");
    }


    /**
     * Replaces each ASCII digit 0 to 9 with the matching Extended Arabic-Indic (Persian) digit and
     * leaves all other characters alone; for example, "12:05" becomes "۱۲:۰۵". The replacement
     * digits are not ASCII, so the order of the ten calls does not matter.
     */
    public static String toPersianDigits(String text) {
        return text.replaceAll("1", "۱")
                .replaceAll("2", "۲")
                .replaceAll("3", "۳")
                .replaceAll("4", "۴")
                .replaceAll("5", "۵")
                .replaceAll("6", "۶")
                .replaceAll("7", "۷")
                .replaceAll("8", "۸")
                .replaceAll("9", "۹")
                .replaceAll("0", "۰");
    }


    /**
     * Applies the same styling as showShortToast but with LENGTH_LONG, so a style change must be
     * made in both methods for toasts to stay consistent.
     */
    public static void showLongToast(Context c, String text) {
        Toast toast = Toast.makeText(c, text, Toast.LENGTH_LONG);
        View view = toast.getView();
        TextView toastMessage = (TextView) view.findViewById(android.R.id.message);
        toastMessage.setTypeface(AppUtils.font);
        toastMessage.setTextSize(16);
        toastMessage.setTextColor(Color.WHITE);
        view.setPadding(10, 10, 10, 10);
        view.setBackgroundColor(Color.parseColor("#DC646464"));
        toast.show();
    }


    /**
     * Swaps every URLSpan in the view's text, including ones added by Linkify, for a
     * NoUnderlineUrlSpan over the same range, so it must run after the linkify calls.
     * NoUnderlineUrlSpan is itself a URLSpan, so running this twice just replaces the spans again.
     */
    public static void replaceUrlSpans(TextView textView) {

        // The work is done on a copy of the view's text, and setText at the end installs the
        // result.
        Spannable spannable = new SpannableString(textView.getText());
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            // span.getURL is read from the removed span before the variable is reassigned, so the
            // new span keeps the same target.
            span = new NoUnderlineUrlSpan(span.getURL());
            spannable.setSpan(span, start, end, 0);
        }
        textView.setText(spannable);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when there is an active network and it reports connected; a null
        // active network gives false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected();
    }


    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a Persian "N units ago" phrase with Persian
     * digits, choosing the largest unit by integer division of the elapsed seconds. Time zones are
     * handled as in formatRelativeDate, and any exception yields an empty string.
     */
    public static String formatTimeAgo(String time) {

        SimpleDateFormat time_formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date_i = time_formatter.parse(time);
            time_formatter.setTimeZone(TimeZone.getTimeZone("Iran"));
            Date date_c = time_formatter.parse(time_formatter.format(new Date()));
            long diff_seconds = (long) ((date_c.getTime() - date_i.getTime()) / 1000);
            // Anything under 60 seconds, including a negative difference from a future timestamp,
            // gets the fixed "moments ago" phrase.
            if (diff_seconds < 60) return "چند لحظه پیش";
            else if (diff_seconds / 60 < 60) {
                // For example, 150 seconds gives 150 / 60 = 2, so "2 minutes ago".
                String time_str = Math.abs(diff_seconds / 60) + " دقیقه پیش";
                time_str = toPersianDigits(time_str);
                return time_str;
            } else if (diff_seconds / (3600) < 24) {
                // For example, 7200 seconds fails the minute test because 7200 / 60 = 120, then
                // 7200 / 3600 = 2, so "2 hours ago".
                String time_str = Math.abs(diff_seconds / (3600)) + " ساعت پیش";
                time_str = toPersianDigits(time_str);
                return time_str;
            } else if (diff_seconds / (3600 * 24) < 7) {
                // Covers 1 to 6 whole days.
                String time_str = Math.abs(diff_seconds / (3600 * 24)) + " روز پیش";
                time_str = toPersianDigits(time_str);
                return time_str;
            } else if (diff_seconds / (3600 * 24) < 30) {
                // Days 7 to 29 are shown in weeks; for example, 10 days is 864000 s, and 864000 /
                // 604800 = 1 week. The long casts keep the products in long arithmetic.
                String time_str = Math.abs(diff_seconds / ((long) 3600 * 24 * 7)) + " هفته پیش";
                time_str = toPersianDigits(time_str);
                return time_str;
            } else if (diff_seconds / ((long) 3600 * 24 * 30) < 12) {
                // Months are fixed 30-day spans, so 30 to 359 days give 1 to 11 months.
                String time_str = Math.abs(diff_seconds / ((long) 3600 * 24 * 30)) + " ماه پیش";
                time_str = toPersianDigits(time_str);
                return time_str;
            } else {
                // From 360 days on, years are counted as twelve 30-day months; for example, 400
                // days gives 13 months, and 13 / 12 = 1 year.
                String time_str = Math.abs(diff_seconds / ((long) 3600 * 24 * 30) / 12) + " سال پیش";
                time_str = toPersianDigits(time_str);
                return time_str;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Copies text to the clipboard as plain clip data with a fixed label, then confirms with a
     * short toast. It takes its Context from MainActivity.sharedContext, which must be set before
     * the call, and the toast uses the shared font.
     */
    public static void copyToClipboard(String text){
        ClipboardManager clipboard = (ClipboardManager) MainActivity.sharedContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("کافه جمله", text);
        clipboard.setPrimaryClip(clip);

        AppUtils.showShortToast(MainActivity.sharedContext, "متن در حافظه موقت کپی شد");
    }


    public static String base64Decode(String text) {
        // Base64.DEFAULT accepts the line breaks that base64Encode produces. Malformed input makes
        // decode throw IllegalArgumentException, which is not caught here.
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        String decoded = null;
        try {
            // The bytes are read as UTF-8, the same charset base64Encode writes, so the two
            // methods round-trip any string.
            decoded = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            // Every Java platform must support UTF-8, so this branch is not expected to run.
            return null;
        }
        return decoded;
    }

    /**
     * Encodes text as UTF-8 and then as Base64 with the DEFAULT flag, which inserts line breaks
     * every 76 characters and ends the result with a newline.
     */
    public static String base64Encode(String text) {
        // Starts empty so that, if the encoding step fails, the result is the Base64 of no bytes;
        // a null text still throws NullPointerException, which is not caught.
        byte[] data = new byte[0];
        try {
            data = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ignored) {}

        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        return base64;
    }



}
