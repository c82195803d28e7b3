/*
 * Maps each setting to a fixed SharedPreferences key. Getters read the key and return their
 * default whenever the key is absent; each save or set method opens its own editor and applies one
 * value. The clear methods remove whole groups of keys in one edit, after which the affected
 * getters fall back to their defaults. PrintService and SocketSender read their printer addresses,
 * host and port from here, and load rebuilds the printers after SettingsLoader reloads.
 */
package cn.valririo.www.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.ValririoTocken;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkConfiguration;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.SdkUserOption;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * The persisted settings, kept in the app's default SharedPreferences. Objects and arrays are stored as JSON
 * text, and saving null removes the setting so that its getter returns the default again. Where the
 * code names one setting differently when reading and when writing, both members use the same key.
 */
public class SettingsStore {
    /**
     * The server root (e.g. "http://127.0.0.1:8080/"), read by HttpConfig as well.
     */
    private static final String API_HOST = "api_host";
    /**
     * A Gson of its own with default options, separate from JsonUtil's instance, used for both
     * putJson and fromJson so stored JSON is read back the way it was written.
     */
    private static final Gson GSON = new Gson();

    /**
     * Looked up on every call through RequestQueue.getContext(), so every getter and setter needs
     * that context to be available first.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RequestQueue.getContext());
    }

    /**
     * Each call makes one edit and applies it, which updates memory at once and writes to disk
     * later. For example, a boolean array {true, false} is stored as the text [true,false].
     */
    private static void putJson(String key, Object value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, GSON.toJson(value)).apply();
        }
    }

    /**
     * Returns null when the key was never saved or has been removed. Text that is not valid JSON
     * for the type makes Gson throw JsonSyntaxException. Callers pass a Class, or a TypeToken type
     * for generic lists.
     */
    private static <T> T fromJson(String key, Type type) {
        String json = prefs().getString(key, null);
        return json == null ? null : GSON.<T>fromJson(json, type);
    }

    /**
     * Removes the password, token and SdkUser in one apply, so getSdkUser returns null afterwards.
     * The JSON account read by getAccount and the auto-login account name stay stored.
     */
    public static void clearAccountSettings() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.remove("account_password");
        editor.remove("token");
        editor.remove("sdk_user");
        editor.apply();
    }

    /**
     * Afterwards getAreaDomainConfigs returns null until saveAreaDomainConfigs writes a list
     * again.
     */
    public static void clearAreaDomainConfigs() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.remove("area_domain_configs");
        editor.apply();
    }

    /**
     * Removes the four kitchen IPs, so the next initPrinters builds no numbered kitchen printers.
     * It also resets tablet flags 0 to 3, the kitchen switches, w58_kitchen and
     * receipt_printer_mode to their getter defaults of 0 or false. Flags for an index above 3 are
     * left in place.
     */
    public static void clearKitchenPrinters() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.remove("kitchen_ip0");
        editor.remove("kitchen_ip1");
        editor.remove("kitchen_ip2");
        editor.remove("kitchen_ip3");
        editor.remove("kitchen_tablet_flag_0");
        editor.remove("kitchen_tablet_flag_1");
        editor.remove("kitchen_tablet_flag_2");
        editor.remove("kitchen_tablet_flag_3");
        editor.remove("use_net_kitchen_printer");
        editor.remove("one_enabled");
        editor.remove("one0_enabled");
        editor.remove("w58_kitchen");
        editor.remove("receipt_printer_mode");
        editor.apply();
    }

    /**
     * Returns the label margins, offsets, density, type and print switches to their defaults,
     * which are 0 or false except isLabelPrintEnd, which goes back to true. The label printer IP,
     * Bluetooth label address, width, height and gap are kept.
     */
    public static void clearLabelSettings() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.remove("label_left_margin");
        editor.remove("label_top_margin");
        editor.remove("label_text_space");
        editor.remove("label_density");
        editor.remove("label_type");
        editor.remove("left_offset");
        editor.remove("top_offset");
        editor.remove("line_height");
        editor.remove("label_print_barcode");
        editor.remove("label_print_datetime");
        editor.remove("label_print_shelf_life");
        editor.remove("label_print_delivery_type");
        editor.remove("label_print_end");
        editor.remove("label_print_day_seq");
        editor.remove("label_reverse_print");
        editor.apply();
    }

    /**
     * Forgets the signed-in cashier together with the job number and password, in a single edit.
     */
    public static void clearLoginInfo() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.remove("login_cashier");
        editor.remove("cashier_job_number");
        editor.remove("cashier_password");
        editor.apply();
    }

    /**
     * Afterwards getPackageLabelIndex returns 0 until savePackageLabelIndex stores another index.
     */
    public static void clearPackageLabelModes() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.remove("package_label_index");
        editor.apply();
    }

    /**
     * Removing label_flags makes getPricingFlags build its all-false default again. label_tail
     * goes back to empty text, scan_mode to 0, and every show_pricing_* switch and child_store to
     * false.
     */
    public static void clearPricingSettings() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.remove("label_flags");
        editor.remove("label_tail");
        editor.remove("scan_mode");
        editor.remove("show_pricing_detail");
        editor.remove("child_store");
        editor.remove("show_pricing_tax");
        editor.remove("show_pricing_discount");
        editor.remove("show_pricing_adjust");
        editor.apply();
    }

    /**
     * Removes the network receipt IP, so the next initPrinters adds no network receipt printer,
     * along with the print count, printer name and port. The Bluetooth address and bt_enable are
     * kept, so the Bluetooth receipt printer is still built.
     */
    public static void clearPrinterSettings() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.remove("receipt_ip");
        editor.remove("receipt_printer_type");
        editor.remove("printer_name");
        editor.remove("receipt_print_times");
        editor.remove("net_printer_port");
        editor.remove("bt_printer_name");
        editor.apply();
    }

    /**
     * Resets the scale keys to their getter defaults: getScaleDeviceId to -1, getScaleUnitMode to
     * 1, and getBluetoothScaleAddress to empty text. scale_code, scale_port_config, scale_types
     * and scale_auto_zero are kept.
     */
    public static void clearScaleSettings() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.remove("scale_barcode_index");
        editor.remove("scale_barcode_search");
        editor.remove("scale_device_id");
        editor.remove("scale_unit_mode");
        editor.remove("scale_type");
        editor.remove("scale_port_index");
        editor.remove("scale_continue_mode");
        editor.remove("scale_unit_exchange");
        editor.remove("scale_unit_index");
        editor.remove("show_scale_unit_index");
        editor.remove("scale_bt_address");
        editor.apply();
    }

    /**
     * Empties the store name and address and the ticket header, footer and remark in a single
     * edit.
     */
    public static void clearStoreSettings() {
        SharedPreferences.Editor editor = prefs().edit();
        editor.remove("store_name");
        editor.remove("store_address");
        editor.remove("ticket_header");
        editor.remove("ticket_footer");
        editor.remove("ticket_remark");
        editor.apply();
    }

    /**
     * JSON written by saveAccount; null before the first save, and clearAccountSettings leaves
     * this key untouched.
     */
    public static ValririoAccount getAccount() {
        return fromJson("account", ValririoAccount.class);
    }

    /**
     * The TypeToken keeps the element type, so Gson builds AreaDomainConfig objects rather than
     * generic maps.
     */
    public static List<AreaDomainConfig> getAreaDomainConfigs() {
        return fromJson("area_domain_configs", new TypeToken<List<AreaDomainConfig>>() {
        }.getType());
    }

    /**
     * False until setAutoHang stores true.
     */
    public static boolean getAutoHang() {
        return prefs().getBoolean("auto_hang", false);
    }

    /**
     * Written by setAutoHangAdd; false when unset.
     */
    public static boolean getAutoHangAdd() {
        return prefs().getBoolean("auto_hang_add", false);
    }

    /**
     * Empty text rather than null when setAutoLoginAccount has never run or stored null.
     */
    public static String getAutoLoginAccount() {
        return prefs().getString("auto_login_account", "");
    }

    /**
     * 0 until setBankIndex stores another index.
     */
    public static int getBankIndex() {
        return prefs().getInt("bank_index", 0);
    }

    /**
     * Written by saveLabelBtAddress. initPrinters adds the Bluetooth label printer only when this
     * is non-blank and isBluetoothLabelPrinterUsed is true.
     */
    public static String getBluetoothLabelPrinterAddress() {
        return prefs().getString("label_bt_address", "");
    }

    /**
     * Stored under pos_bt_address by saveBtPrinterAddress; initPrinters builds the Bluetooth
     * receipt printer from it only while getBtEnable is true.
     */
    public static String getBluetoothPrinterAddress() {
        return prefs().getString("pos_bt_address", "");
    }

    /** The port the scale driver opens: the address of the scale picked in BluetoothFinderActivity. */
    public static String getBluetoothScaleAddress() {
        // saveScaleBtAddress and saveScalePort both write this key, so the later of the two wins;
        // clearScaleSettings resets it to empty text.
        return prefs().getString("scale_bt_address", "");
    }

    /**
     * 0 until setBlurCount stores a count.
     */
    public static int getBlurCount() {
        return prefs().getInt("blur_count", 0);
    }

    /**
     * The gate for the Bluetooth receipt printer in initPrinters: while this is false, a stored
     * address is ignored.
     */
    public static boolean getBtEnable() {
        return prefs().getBoolean("bt_enable", false);
    }

    /**
     * The card block, sector, data type index and password are each written by their own set
     * method and read with a default of 0 or empty text.
     */
    public static int getCardBlock() {
        return prefs().getInt("card_block", 0);
    }

    public static int getCardDataTypeIndex() {
        return prefs().getInt("card_data_type_index", 0);
    }

    /**
     * setCardNumberEnd and setCardNumberStart store the range bounds as text, so callers parse
     * them; both are empty when unset.
     */
    public static String getCardNumberEnd() {
        return prefs().getString("card_number_end", "");
    }

    public static String getCardNumberStart() {
        return prefs().getString("card_number_start", "");
    }

    public static String getCardPassword() {
        return prefs().getString("card_password", "");
    }

    public static int getCardSector() {
        return prefs().getInt("card_sector", 0);
    }

    /**
     * Written by saveChannelCode; empty text when unset.
     */
    public static String getChannelCode() {
        return prefs().getString("channel_code", "");
    }

    /**
     * 0 until setCheckMode stores another mode.
     */
    public static int getCheckMode() {
        return prefs().getInt("check_mode", 0);
    }

    /**
     * Written by setClearDataOnStart; false when unset.
     */
    public static boolean getClearDataOnStart() {
        return prefs().getBoolean("clear_data_on_start", false);
    }

    /**
     * Written by setCurrencySymbolIndex; index 0 when unset.
     */
    public static int getCurrencySymbolIndex() {
        return prefs().getInt("currency_symbol_index", 0);
    }

    /**
     * Written by setCustomerUseM1Card; supportM1Card reads a separate key, support_m1_card.
     */
    public static boolean getCustomerUseM1Card() {
        return prefs().getBoolean("customer_use_m1_card", false);
    }

    /**
     * A key separate from scale_unit_index; clearScaleSettings resets both to 0.
     */
    public static int getShowScaleUnitIndex() {
        return prefs().getInt("show_scale_unit_index", 0);
    }

    /**
     * Stored as text with "0" as the default, so callers parse it; setDeliveryAmount stores
     * whatever text it is given.
     */
    public static String getDeliveryAmount() {
        return prefs().getString("delivery_amount", "0");
    }

    /**
     * Written by saveDemoAccount; empty text when unset.
     */
    public static String getDemoAccount() {
        return prefs().getString("demo_account", "");
    }

    /**
     * Written by saveDomain; empty text when unset.
     */
    public static String getDomain() {
        return prefs().getString("domain", "");
    }

    /**
     * Written by saveFaceDetectMode; 0 when unset.
     */
    public static int getFaceDetectMode() {
        return prefs().getInt("face_detect_mode", 0);
    }

    public static int getGuideShownTimes() {
        return prefs().getInt("guide_shown_times", 0);
    }

    /**
     * The host SocketSender connects to, paired with getPort; it is read on every send.
     */
    public static String getHostIp() {
        return prefs().getString("host_ip", "");
    }

    /**
     * Kitchen IPs 0 to 3 become kitchen printers with indexes 0 to 3 in initPrinters when
     * non-blank; clearKitchenPrinters removes all four.
     */
    public static String getKitchenIp0() {
        return prefs().getString("kitchen_ip0", "");
    }

    /**
     * Kitchen printer index 1 in initPrinters; written by setKitchenIp1.
     */
    public static String getKitchenIp1() {
        return prefs().getString("kitchen_ip1", "");
    }

    /**
     * Kitchen printer index 2 in initPrinters; written by setKitchenIp2.
     */
    public static String getKitchenIp2() {
        return prefs().getString("kitchen_ip2", "");
    }

    /**
     * Kitchen printer index 3 in initPrinters; written by setKitchenIp3.
     */
    public static String getKitchenIp3() {
        return prefs().getString("kitchen_ip3", "");
    }

    /**
     * The index is the key's suffix, so index 2 reads kitchen_tablet_flag_2. setKitchenTabletFlag
     * builds the same key, and clearKitchenPrinters removes only suffixes 0 to 3.
     */
    public static int getKitchenTabletFlag(int index) {
        return prefs().getInt("kitchen_tablet_flag_" + index, 0);
    }

    public static int getLabelColumnIndex() {
        return prefs().getInt("label_column_index", 0);
    }

    /**
     * Reset to 0 by clearLabelSettings.
     */
    public static int getLabelDensity() {
        return prefs().getInt("label_density", 0);
    }

    /**
     * The label size defaults are gap 2, height 30 and width 40; clearLabelSettings does not touch
     * these three keys.
     */
    public static int getLabelGap() {
        return prefs().getInt("label_gap", 2);
    }

    /**
     * Written by saveLabelHeight; 30 when unset.
     */
    public static int getLabelHeight() {
        return prefs().getInt("label_height", 30);
    }

    /**
     * Reset to 0 by clearLabelSettings.
     */
    public static int getLabelLeftMargin() {
        return prefs().getInt("label_left_margin", 0);
    }

    /**
     * Written by saveLabelOffsetX. It is separate from getLeftOffset: clearLabelSettings resets
     * left_offset but keeps this key.
     */
    public static int getLabelOffsetX() {
        return prefs().getInt("label_offset_x", 0);
    }

    /**
     * Written by saveLabelOffsetY. It is separate from getTopOffset: clearLabelSettings resets
     * top_offset but keeps this key.
     */
    public static int getLabelOffsetY() {
        return prefs().getInt("label_offset_y", 0);
    }

    /**
     * Non-blank text makes initPrinters add a network label printer named label with width 32;
     * saveLabelPrinterIp writes it.
     */
    public static String getLabelPrinterIp() {
        return prefs().getString("label_printer_ip", "");
    }

    /**
     * Written by saveLabelSpeed; 0 when unset.
     */
    public static int getLabelSpeed() {
        return prefs().getInt("label_speed", 0);
    }

    /**
     * Reset to 0 by clearLabelSettings.
     */
    public static int getLabelTextSpace() {
        return prefs().getInt("label_text_space", 0);
    }

    public static int getLabelTopMargin() {
        return prefs().getInt("label_top_margin", 0);
    }

    /**
     * Written by setLabelType; clearLabelSettings resets it to 0.
     */
    public static int getLabelType() {
        return prefs().getInt("label_type", 0);
    }

    public static int getLabelWidth() {
        return prefs().getInt("label_width", 40);
    }

    /**
     * Falls back to a fixed timestamp text until setLastSyncTime stores one.
     */
    public static String getLastSyncTime() {
        return prefs().getString("last_sync_time", "2000-01-01 00:00:00");
    }

    /**
     * The default is SettingsLoader.serialLedPath, read at call time, so this follows that field
     * until saveSerialLedPath stores a path.
     */
    public static String getLedDisplayPort() {
        return prefs().getString("serial_led_path", SettingsLoader.serialLedPath);
    }

    /**
     * Written by setLeftOffset; clearLabelSettings resets it to 0.
     */
    public static int getLeftOffset() {
        return prefs().getInt("left_offset", 0);
    }

    /**
     * Written by setLineHeight; clearLabelSettings resets it to 0.
     */
    public static int getLineHeight() {
        return prefs().getInt("line_height", 0);
    }

    /**
     * 100 when unset; saveMaxItemCount writes it.
     */
    public static int getMaxItemCount() {
        return prefs().getInt("max_item_count", 100);
    }

    /**
     * Mark numbers default to the range 1 to 999. setMinMarkNo and setMaxMarkNo store each bound
     * under its own key.
     */
    public static int getMaxMarkNo() {
        return prefs().getInt("max_mark_no", 999);
    }

    public static int getMinMarkNo() {
        return prefs().getInt("min_mark_no", 1);
    }

    /**
     * Written by setNetsSerialPort; empty text when unset.
     */
    public static String getNetsSerialPort() {
        return prefs().getString("nets_serial_port", "");
    }

    public static int getNotifyIntervalIndex() {
        return prefs().getInt("notify_interval_index", 0);
    }

    /**
     * one0_enabled and one_enabled are separate flags; clearKitchenPrinters removes both, making
     * them false.
     */
    public static boolean getOne0Enabled() {
        return prefs().getBoolean("one0_enabled", false);
    }

    public static boolean getOneEnabled() {
        return prefs().getBoolean("one_enabled", false);
    }

    /**
     * Written by savePackageLabelIndex; clearPackageLabelModes resets it to 0.
     */
    public static int getPackageLabelIndex() {
        return prefs().getInt("package_label_index", 0);
    }

    /**
     * The port is kept as text, 2222 when unset. SocketSender parses it with Integer.parseInt, so
     * text that is not a number ends in its failure event.
     */
    public static String getPort() {
        return prefs().getString("port", "2222");
    }

    /**
     * saveLabelFlags writes the array. clearPricingSettings removes it, and the next call returns
     * the all-false default again.
     */
    public static boolean[] getPricingFlags() {
        boolean[] flags = fromJson("label_flags", boolean[].class);
        // By default there is one unset flag per entry of the label_content array.
        return flags != null ? flags : new boolean[RequestQueue.getContext().getResources().getStringArray(R.array.label_content).length];
    }

    /**
     * Written by saveScanMode; clearPricingSettings resets it to 0.
     */
    public static int getScanMode() {
        return prefs().getInt("scan_mode", 0);
    }

    /**
     * Written by saveLabelTail; clearPricingSettings resets it to empty text.
     */
    public static String getLabelTail() {
        return prefs().getString("label_tail", "");
    }

    /**
     * Stored under ticket_copies by saveTicketCopies; 1 when unset.
     */
    public static int getPrintCopies() {
        return prefs().getInt("ticket_copies", 1);
    }

    /**
     * Written by setPrintOnSave; false when unset.
     */
    public static boolean getPrintOnSave() {
        return prefs().getBoolean("print_on_save", false);
    }

    /**
     * Both print widths default to 0.
     */
    public static int getPrintWidthA() {
        return prefs().getInt("print_width_a", 0);
    }

    public static int getPrintWidthB() {
        return prefs().getInt("print_width_b", 0);
    }

    /**
     * printer_ip, written by savePrinterIp, is distinct from the receipt_ip key that initPrinters
     * reads.
     */
    public static String getPrinterIp() {
        return prefs().getString("printer_ip", "");
    }

    /**
     * Written by saveFunMode; 0 when unset.
     */
    public static int getFunMode() {
        return prefs().getInt("fun_mode", 0);
    }

    /**
     * Removed by clearPrinterSettings, which makes it empty text again.
     */
    public static String getPrinterName() {
        return prefs().getString("printer_name", "");
    }

    /**
     * The default follows SettingsLoader.serialPrinterPath at call time until
     * saveSerialPrinterPath stores a path.
     */
    public static String getPrinterPort() {
        return prefs().getString("serial_printer_path", SettingsLoader.serialPrinterPath);
    }

    /**
     * Written by savePrinterStyle; 0 when unset.
     */
    public static int getPrinterStyle() {
        return prefs().getInt("printer_style", 0);
    }

    public static int getQrCodeKeepLength() {
        return prefs().getInt("qr_code_keep_length", 0);
    }

    public static int getQueueNumberLength() {
        return prefs().getInt("queue_number_length", 0);
    }

    /**
     * Read by initPrinters: non-blank text adds a network receipt printer named receipt.
     * saveReceiptIp writes it and clearPrinterSettings removes it.
     */
    public static String getReceiptIp() {
        return prefs().getString("receipt_ip", "");
    }

    /**
     * saveTicketTemplate writes this key; 58mm when unset.
     */
    public static String getReceiptPaperSize() {
        return prefs().getString("receipt_paper_size", "58mm");
    }

    /**
     * Written by saveReceiptPrintTimes; clearPrinterSettings resets it to 0.
     */
    public static int getReceiptPrintTimes() {
        return prefs().getInt("receipt_print_times", 0);
    }

    /**
     * Written by setReceiptPrinterMode; clearKitchenPrinters removes it as well, resetting it to
     * 0.
     */
    public static int getReceiptPrinterMode() {
        return prefs().getInt("receipt_printer_mode", 0);
    }

    /**
     * Written by setRefreshTimeIndex; 0 when unset.
     */
    public static int getRefreshTimeIndex() {
        return prefs().getInt("refresh_time_index", 0);
    }

    /**
     * Written by setReturnExchangeInstructionsText; empty text when unset.
     */
    public static String getReturnExchangeInstructionsText() {
        return prefs().getString("return_exchange_instructions_text", "");
    }

    /**
     * Written by setScaleUnitIndex; clearScaleSettings resets it to 0.
     */
    public static int getScaleUnitIndex() {
        return prefs().getInt("scale_unit_index", 0);
    }

    /**
     * Written by setScaleBarcodeIndex; clearScaleSettings resets it to 0.
     */
    public static int getScaleBarcodeIndex() {
        return prefs().getInt("scale_barcode_index", 0);
    }

    /**
     * Written by saveScaleBarcodeSearch; clearScaleSettings resets it to false.
     */
    public static boolean getScaleBarcodeSearch() {
        return prefs().getBoolean("scale_barcode_search", false);
    }

    /**
     * Written by saveScaleCode; clearScaleSettings keeps it.
     */
    public static String getScaleCode() {
        return prefs().getString("scale_code", "");
    }

    /**
     * -1 when unset, and again after clearScaleSettings.
     */
    public static int getScaleDeviceId() {
        return prefs().getInt("scale_device_id", -1);
    }

    /**
     * Written by saveScalePortConfig; clearScaleSettings keeps it.
     */
    public static String getScalePortConfig() {
        return prefs().getString("scale_port_config", "");
    }

    public static int getScalePortIndex() {
        return prefs().getInt("scale_port_index", 0);
    }

    /**
     * Written by saveScaleTypeIndex under scale_type.
     */
    public static int getScaleType() {
        return prefs().getInt("scale_type", 0);
    }

    /**
     * The JSON array from saveScaleTypes. An empty array, never null, comes back when it is unset,
     * so callers can loop without a null check.
     */
    public static String[] getScaleTypes() {
        String[] values = fromJson("scale_types", String[].class);
        return values != null ? values : new String[0];
    }

    /**
     * Defaults to 1, not 0, and returns to 1 after clearScaleSettings.
     */
    public static int getScaleUnitMode() {
        return prefs().getInt("scale_unit_mode", 1);
    }

    public static int getScanType() {
        return prefs().getInt("scan_type", 0);
    }

    /**
     * JSON from saveSdkUser; null when unset and after clearAccountSettings.
     */
    public static SdkUser getSdkUser() {
        return fromJson("sdk_user", SdkUser.class);
    }

    /**
     * Written by setSerialPortIndex; 0 when unset.
     */
    public static int getSerialPortIndex() {
        return prefs().getInt("serial_port_index", 0);
    }

    /**
     * saveSplashStartTime and saveSplashEndTime store the times as decimal text, so saving 1500
     * reads back "1500". Both default to "0".
     */
    public static String getSplashEndTime() {
        return prefs().getString("splash_end_time", "0");
    }

    /**
     * Written by saveSplashImageUrl; empty text when unset.
     */
    public static String getSplashImageUrl() {
        return prefs().getString("splash_image_url", "");
    }

    public static String getSplashStartTime() {
        return prefs().getString("splash_start_time", "0");
    }

    /**
     * Written by saveSplashUrl; empty text when unset.
     */
    public static String getSplashUrl() {
        return prefs().getString("splash_url", "");
    }

    /**
     * Stored as text by setStartNumber, so callers parse it; empty when unset.
     */
    public static String getStartNumber() {
        return prefs().getString("start_number", "");
    }

    /**
     * Sync interval as an index; 0 when unset.
     */
    public static int getSyncIntervalIndex() {
        return prefs().getInt("sync_interval_index", 0);
    }

    /**
     * Written by setTableNo; false when unset.
     */
    public static boolean getTableNo() {
        return prefs().getBoolean("table_no", false);
    }

    /**
     * Written by setTableUseType; 0 when unset.
     */
    public static int getTableUseType() {
        return prefs().getInt("table_use_type", 0);
    }

    /**
     * Written by setTablePrintTimes; 0 when unset.
     */
    public static int getTablePrintTimes() {
        return prefs().getInt("table_print_times", 0);
    }

    /**
     * Written by setTableReceiptIp; empty text when unset.
     */
    public static String getTableReceiptIp() {
        return prefs().getString("table_receipt_ip", "");
    }

    /**
     * Target height and width both default to 0.
     */
    public static int getTargetHeight() {
        return prefs().getInt("target_height", 0);
    }

    public static int getTargetWidth() {
        return prefs().getInt("target_width", 0);
    }

    /**
     * Written by setTopOffset; clearLabelSettings resets it to 0.
     */
    public static int getTopOffset() {
        return prefs().getInt("top_offset", 0);
    }

    /**
     * JSON from saveUsbInfo; null until a USB printer's info has been saved.
     */
    public static SdkUsbInfo getUsbPrinterInfo() {
        return fromJson("usb_info", SdkUsbInfo.class);
    }

    /**
     * Kitchen slips go to the back office's printers, by the products' printer bindings: the
     * network printers of KitchenPrinterActivity.
     */
    public static boolean getUseNetKitchenPrinter() {
        // Written by both setUseNetKitchenPrinter and saveShowTax; clearKitchenPrinters removes
        // it, making it false.
        return prefs().getBoolean("use_net_kitchen_printer", false);
    }

    /**
     * Written by setWaitTimeIndex; 0 when unset.
     */
    public static int getWaitTimeIndex() {
        return prefs().getInt("wait_time_index", 0);
    }

    /**
     * Written by setAccurateCheck; false when unset.
     */
    public static boolean isAccurateCheck() {
        return prefs().getBoolean("accurate_check", false);
    }

    /**
     * Written by setAlipayFaceEnabled; false when unset.
     */
    public static boolean isAlipayFaceEnabled() {
        return prefs().getBoolean("alipay_face_enabled", false);
    }

    public static boolean isAlternativeTakeOutEnabled() {
        return prefs().getBoolean("alternative_take_out_enabled", false);
    }

    public static boolean isAutoHandleVerifiedOrder() {
        return prefs().getBoolean("auto_handle_verified_order", false);
    }

    /**
     * Written by saveAutoLabelPrint; a different key from auto_print_label, which isAutoPrintLabel
     * reads.
     */
    public static boolean isAutoLabelPrint() {
        return prefs().getBoolean("auto_label_print", false);
    }

    /**
     * True unless saveKitchenAutoPrint has stored false.
     */
    public static boolean isAutoPrintKitchen() {
        return prefs().getBoolean("kitchen_auto_print", true);
    }

    public static boolean isAutoPrintLabel() {
        return prefs().getBoolean("auto_print_label", false);
    }

    /**
     * Written by setNoDwdhEnabled; false when unset.
     */
    public static boolean isNoDwdhEnabled() {
        return prefs().getBoolean("no_dwdh_enabled", false);
    }

    /**
     * Written by setAutoVerification; false when unset.
     */
    public static boolean isAutoVerification() {
        return prefs().getBoolean("auto_verification", false);
    }

    /**
     * Written by setCheckoutEnabled; false when unset.
     */
    public static boolean isCheckoutEnabled() {
        return prefs().getBoolean("checkout_enabled", false);
    }

    public static boolean isBigImageMode() {
        return prefs().getBoolean("big_image_mode", false);
    }

    /**
     * The second condition, besides a non-blank label_bt_address, for initPrinters to add the
     * Bluetooth label printer; setBluetoothLabelPrinterUsed writes it.
     */
    public static boolean isBluetoothLabelPrinterUsed() {
        return prefs().getBoolean("bluetooth_label_printer_used", false);
    }

    /**
     * Written by setBootAutoLogin; a different key from auto_login, which saveAutoLogin writes.
     */
    public static boolean isBootAutoLogin() {
        return prefs().getBoolean("boot_auto_login", false);
    }

    /**
     * Written by setCardReadTypeNoPassword; false when unset.
     */
    public static boolean isCardReadTypeNoPassword() {
        return prefs().getBoolean("card_read_type_no_password", false);
    }

    /**
     * Written by setNoInputEnabled; false when unset.
     */
    public static boolean isNoInputEnabled() {
        return prefs().getBoolean("no_input_enabled", false);
    }

    public static boolean isCategoryPrintEnabled() {
        return prefs().getBoolean("category_print_enabled", false);
    }

    /**
     * Written by setCombineEnabled; false when unset.
     */
    public static boolean isCombineEnabled() {
        return prefs().getBoolean("combine_enabled", false);
    }

    public static boolean isCompactLayout() {
        return prefs().getBoolean("compact_layout", false);
    }

    public static boolean isCompactMode() {
        return prefs().getBoolean("compact_mode", false);
    }

    /**
     * True by default; saveUseCustomerDisplay writes this key.
     */
    public static boolean isCustomerDisplay() {
        return prefs().getBoolean("customer_display", true);
    }

    /**
     * Written by setCustomerEnabled; false when unset.
     */
    public static boolean isCustomerEnabled() {
        return prefs().getBoolean("customer_enabled", false);
    }

    /**
     * Delivery enabled and delivery type are separate switches, written by setDeliveryEnabled and
     * setDeliveryType.
     */
    public static boolean isDeliveryEnabled() {
        return prefs().getBoolean("delivery_enabled", false);
    }

    public static boolean isDeliveryType() {
        return prefs().getBoolean("delivery_type", false);
    }

    /**
     * Written by setDeviceCheck; false when unset.
     */
    public static boolean isDeviceCheck() {
        return prefs().getBoolean("device_check", false);
    }

    public static boolean isDinnerModeEnabled() {
        return prefs().getBoolean("dinner_mode_enabled", false);
    }

    /**
     * True unless saveDualScreen has stored false.
     */
    public static boolean isDualScreen() {
        return prefs().getBoolean("dual_screen", true);
    }

    public static boolean isElemeAutoPrint() {
        return prefs().getBoolean("eleme_auto_print", false);
    }

    /**
     * Written by saveFaceCheck; false when unset.
     */
    public static boolean isFaceCheck() {
        return prefs().getBoolean("face_check", false);
    }

    /**
     * Written by setFoodCardEnabled; false when unset.
     */
    public static boolean isFoodCardEnabled() {
        return prefs().getBoolean("food_card_enabled", false);
    }

    public static boolean isFreeMode() {
        return prefs().getBoolean("free_mode", false);
    }

    /**
     * Written by setHangMarkNoSet; false when unset.
     */
    public static boolean isHangMarkNoSet() {
        return prefs().getBoolean("hang_mark_no_set", false);
    }

    /**
     * Written by setHysDiscountEnabled; false when unset.
     */
    public static boolean isHysDiscountEnabled() {
        return prefs().getBoolean("hys_discount_enabled", false);
    }

    public static boolean isHysOptionEnabled() {
        return prefs().getBoolean("hys_option_enabled", false);
    }

    /**
     * kitchen_print and kitchen_print_enabled are separate keys; setKitchenPrint writes only the
     * first.
     */
    public static boolean isKitchenPrint() {
        return prefs().getBoolean("kitchen_print", false);
    }

    public static boolean isKitchenPrintEnabled() {
        return prefs().getBoolean("kitchen_print_enabled", false);
    }

    public static boolean isKoubeiAutoPrint() {
        return prefs().getBoolean("koubei_auto_print", false);
    }

    /**
     * clearLabelSettings removes every label_print_* flag; this one then reads false again.
     */
    public static boolean isLabelPrintBarcode() {
        return prefs().getBoolean("label_print_barcode", false);
    }

    public static boolean isLabelPrintDatetime() {
        return prefs().getBoolean("label_print_datetime", false);
    }

    public static boolean isLabelPrintDaySeq() {
        return prefs().getBoolean("label_print_day_seq", false);
    }

    public static boolean isLabelPrintDeliveryType() {
        return prefs().getBoolean("label_print_delivery_type", false);
    }

    /**
     * The one label_print_* flag that defaults to true, so clearLabelSettings turns it back on.
     */
    public static boolean isLabelPrintEnd() {
        return prefs().getBoolean("label_print_end", true);
    }

    public static boolean isLabelPrintShelfLife() {
        return prefs().getBoolean("label_print_shelf_life", false);
    }

    /**
     * Written by setLabelReversePrint; clearLabelSettings resets it to false.
     */
    public static boolean isLabelReversePrint() {
        return prefs().getBoolean("label_reverse_print", false);
    }

    /**
     * Not among the keys clearLabelSettings removes.
     */
    public static boolean isLabelWrap() {
        return prefs().getBoolean("label_wrap", false);
    }

    /**
     * Written by setLoggedIn; false when unset.
     */
    public static boolean isLoggedIn() {
        return prefs().getBoolean("logged_in", false);
    }

    /**
     * Written by setLoopPlayback; false when unset.
     */
    public static boolean isLoopPlayback() {
        return prefs().getBoolean("loop_playback", false);
    }

    public static boolean isManualLabelPrint() {
        return prefs().getBoolean("manual_label_print", false);
    }

    public static boolean isMeituanAutoPrint() {
        return prefs().getBoolean("meituan_auto_print", false);
    }

    /**
     * Written by setModeEnabled; false when unset.
     */
    public static boolean isModeEnabled() {
        return prefs().getBoolean("mode_enabled", false);
    }

    /**
     * The NETS credit and NETS switches are separate keys, written by setNetsCreditEnabled and
     * setNetsEnabled.
     */
    public static boolean isNetsCreditEnabled() {
        return prefs().getBoolean("nets_credit_enabled", false);
    }

    public static boolean isNetsEnabled() {
        return prefs().getBoolean("nets_enabled", false);
    }

    public static boolean isOrderConfirmEnabled() {
        return prefs().getBoolean("order_confirm_enabled", false);
    }

    public static boolean isPaymentDeviceEnabled() {
        return prefs().getBoolean("payment_device_enabled", false);
    }

    /**
     * Written by setPaymentNeedMarkNoPop; false when unset.
     */
    public static boolean isPaymentNeedMarkNoPop() {
        return prefs().getBoolean("payment_need_mark_no_pop", false);
    }

    /**
     * Written by setPaymentTypeEnabled; false when unset.
     */
    public static boolean isPaymentTypeEnabled() {
        return prefs().getBoolean("payment_type_enabled", false);
    }

    /**
     * Each pin_print_* switch defaults to false and is written by the matching setPinPrint method.
     */
    public static boolean isPinPrintCustomerAddress() {
        return prefs().getBoolean("pin_print_customer_address", false);
    }

    public static boolean isPinPrintCustomerArrearage() {
        return prefs().getBoolean("pin_print_customer_arrearage", false);
    }

    public static boolean isPinPrintCustomerBarcode() {
        return prefs().getBoolean("pin_print_customer_barcode", false);
    }

    public static boolean isPinPrintCustomerCashier() {
        return prefs().getBoolean("pin_print_customer_cashier", false);
    }

    public static boolean isPinPrintCustomerName() {
        return prefs().getBoolean("pin_print_customer_name", false);
    }

    public static boolean isPinPrintCustomerPhone() {
        return prefs().getBoolean("pin_print_customer_phone", false);
    }

    public static boolean isPinPrintCustomerPoint() {
        return prefs().getBoolean("pin_print_customer_point", false);
    }

    public static boolean isPinPrintCustomerRemain() {
        return prefs().getBoolean("pin_print_customer_remain", false);
    }

    public static boolean isPinPrintCustomerUnit() {
        return prefs().getBoolean("pin_print_customer_unit", false);
    }

    public static boolean isPinPrintReturnExchangeInstructions() {
        return prefs().getBoolean("pin_print_return_exchange_instructions", false);
    }

    public static boolean isPinPrintStorePhoneAddress() {
        return prefs().getBoolean("pin_print_store_phone_address", false);
    }

    /**
     * Written by setPrintBasedCloudEnabled; false when unset.
     */
    public static boolean isPrintBasedCloudEnabled() {
        return prefs().getBoolean("print_based_cloud_enabled", false);
    }

    public static boolean isPrintReceipt() {
        return prefs().getBoolean("print_receipt", false);
    }

    public static boolean isPromptCustomerSetting() {
        return prefs().getBoolean("prompt_customer_setting", false);
    }

    public static boolean isPushClientEnabled() {
        return prefs().getBoolean("push_client_enabled", false);
    }

    public static boolean isPushPollerEnabled() {
        return prefs().getBoolean("push_poller_enabled", false);
    }

    /**
     * True by default; setQueueEnabled writes it.
     */
    public static boolean isQueueEnabled() {
        return prefs().getBoolean("queue_enabled", true);
    }

    /**
     * True by default; setNeedInputCnt writes it.
     */
    public static boolean isNeedInputCnt() {
        return prefs().getBoolean("need_input_cnt", true);
    }

    /**
     * Written by setResetOnLogin; false when unset.
     */
    public static boolean isResetOnLogin() {
        return prefs().getBoolean("reset_on_login", false);
    }

    /**
     * Written by setRetailVoiceEnabled; false when unset.
     */
    public static boolean isRetailVoiceEnabled() {
        return prefs().getBoolean("retail_voice_enabled", false);
    }

    /**
     * Stored under use_scale by saveUseScale.
     */
    public static boolean isScaleEnabled() {
        return prefs().getBoolean("use_scale", false);
    }

    /**
     * Written by setScanCheck; false when unset.
     */
    public static boolean isScanCheck() {
        return prefs().getBoolean("scan_check", false);
    }

    public static boolean isSerialEnabled() {
        return prefs().getBoolean("serial_enabled", false);
    }

    /**
     * Written by saveShowAddress; false when unset.
     */
    public static boolean isShowAddress() {
        return prefs().getBoolean("show_address", false);
    }

    public static boolean isShowAudit() {
        return prefs().getBoolean("show_audit", false);
    }

    /**
     * True by default; saveShowBalance writes it.
     */
    public static boolean isShowBalance() {
        return prefs().getBoolean("show_balance", true);
    }

    /**
     * Key label_show_barcode, written by saveLabelShowBarcode; true by default.
     */
    public static boolean isShowBarcode() {
        return prefs().getBoolean("label_show_barcode", true);
    }

    public static boolean isShowBarcodeText() {
        return prefs().getBoolean("show_barcode_text", false);
    }

    /**
     * Written by saveShowBatchNo; false when unset.
     */
    public static boolean isShowBatchNo() {
        return prefs().getBoolean("show_batch_no", false);
    }

    /**
     * Written by setScaleContinueMode; clearScaleSettings resets it to false.
     */
    public static boolean isScaleContinueMode() {
        return prefs().getBoolean("scale_continue_mode", false);
    }

    public static boolean isShowCouponDetail() {
        return prefs().getBoolean("show_coupon_detail", false);
    }

    public static boolean isShowCouponTotal() {
        return prefs().getBoolean("show_coupon_total", false);
    }

    /**
     * Written by setShowCustomerSet; false when unset.
     */
    public static boolean isShowCustomerSet() {
        return prefs().getBoolean("show_customer_set", false);
    }

    /**
     * Written by saveShowDelivery; false when unset.
     */
    public static boolean isShowDelivery() {
        return prefs().getBoolean("show_delivery", false);
    }

    public static boolean isShowDiscount() {
        return prefs().getBoolean("show_discount", false);
    }

    /**
     * Written by saveShowDiscountRate; false when unset.
     */
    public static boolean isShowDiscountRate() {
        return prefs().getBoolean("show_discount_rate", false);
    }

    public static boolean isShowFooter() {
        return prefs().getBoolean("show_footer", false);
    }

    public static boolean isShowHeader() {
        return prefs().getBoolean("show_header", false);
    }

    /**
     * Written by saveShowLabelCode; false when unset.
     */
    public static boolean isShowLabelCode() {
        return prefs().getBoolean("show_label_code", false);
    }

    /**
     * Key label_show_name, written by saveLabelShowName; true by default.
     */
    public static boolean isShowLabelName() {
        return prefs().getBoolean("label_show_name", true);
    }

    /**
     * Key label_show_price, written by saveLabelShowPrice; true by default.
     */
    public static boolean isShowLabelPrice() {
        return prefs().getBoolean("label_show_price", true);
    }

    /**
     * Written by saveShowLogo; false when unset.
     */
    public static boolean isShowLogo() {
        return prefs().getBoolean("show_logo", false);
    }

    /**
     * True by default.
     */
    public static boolean isShowMemberInfo() {
        return prefs().getBoolean("show_member_info", true);
    }

    /**
     * Written by saveShowMemberPrice; false when unset.
     */
    public static boolean isShowMemberPrice() {
        return prefs().getBoolean("show_member_price", false);
    }

    /**
     * Written by both saveShowMemo and setHangWait, so the later of the two wins.
     */
    public static boolean isShowMemo() {
        return prefs().getBoolean("show_memo", false);
    }

    /**
     * True by default.
     */
    public static boolean isShowOperator() {
        return prefs().getBoolean("show_operator", true);
    }

    public static boolean isShowOrderNo() {
        return prefs().getBoolean("show_order_no", false);
    }

    /**
     * Written by saveShowOrderRemark; false when unset.
     */
    public static boolean isShowOrderRemark() {
        return prefs().getBoolean("show_order_remark", false);
    }

    /**
     * True by default; saveShowOrderTax writes it.
     */
    public static boolean isShowOrderTax() {
        return prefs().getBoolean("show_order_tax", true);
    }

    /**
     * Written by saveShowPackingFee; false when unset.
     */
    public static boolean isShowPackingFee() {
        return prefs().getBoolean("show_packing_fee", false);
    }

    /**
     * Written by setShowPrepay; false when unset.
     */
    public static boolean isShowPrepay() {
        return prefs().getBoolean("show_prepay", false);
    }

    /**
     * The show_pricing_* switches and child_store are all removed by clearPricingSettings, which
     * returns them to false.
     */
    public static boolean isShowPricingAdjust() {
        return prefs().getBoolean("show_pricing_adjust", false);
    }

    public static boolean isShowPricingDetail() {
        return prefs().getBoolean("show_pricing_detail", false);
    }

    public static boolean isShowPricingDiscount() {
        return prefs().getBoolean("show_pricing_discount", false);
    }

    public static boolean isShowPricingTax() {
        return prefs().getBoolean("show_pricing_tax", false);
    }

    public static boolean isChildStore() {
        return prefs().getBoolean("child_store", false);
    }

    public static boolean isShowPromotion() {
        return prefs().getBoolean("show_promotion", false);
    }

    public static boolean isShowQrcode() {
        return prefs().getBoolean("show_qrcode", false);
    }

    /**
     * True by default.
     */
    public static boolean isShowQueue() {
        return prefs().getBoolean("show_queue", true);
    }

    /**
     * Written by saveShowSalesman; false when unset.
     */
    public static boolean isShowSalesman() {
        return prefs().getBoolean("show_salesman", false);
    }

    /**
     * True by default.
     */
    public static boolean isShowScale() {
        return prefs().getBoolean("show_scale", true);
    }

    public static boolean isShowSeal() {
        return prefs().getBoolean("show_seal", false);
    }

    /**
     * True by default; saveShowSerial writes it.
     */
    public static boolean isShowSerial() {
        return prefs().getBoolean("show_serial", true);
    }

    /**
     * Written by saveShowServiceFee; false when unset.
     */
    public static boolean isShowServiceFee() {
        return prefs().getBoolean("show_service_fee", false);
    }

    public static boolean isShowSignature() {
        return prefs().getBoolean("show_signature", false);
    }

    /**
     * Special offer defaults to false and special price to true; saveShowSpecialOffer and
     * saveShowSpecialPrice write them.
     */
    public static boolean isShowSpecialOffer() {
        return prefs().getBoolean("show_special_offer", false);
    }

    public static boolean isShowSpecialPrice() {
        return prefs().getBoolean("show_special_price", true);
    }

    /**
     * Written by setHostPrintClient; false when unset.
     */
    public static boolean isHostPrintClient() {
        return prefs().getBoolean("host_print_client", false);
    }

    /**
     * True by default.
     */
    public static boolean isShowTable() {
        return prefs().getBoolean("show_table", true);
    }

    /**
     * Written by saveShowTaxNo; false when unset.
     */
    public static boolean isShowTaxNo() {
        return prefs().getBoolean("show_tax_no", false);
    }

    /**
     * True by default; saveShowTicketCode writes it.
     */
    public static boolean isShowTicketCode() {
        return prefs().getBoolean("show_ticket_code", true);
    }

    public static boolean isShowTokenInfo() {
        return prefs().getBoolean("show_token_info", false);
    }

    public static boolean isShowWatermark() {
        return prefs().getBoolean("show_watermark", false);
    }

    /**
     * True by default; saveShowWeightLine writes it.
     */
    public static boolean isShowWeightLine() {
        return prefs().getBoolean("show_weight_line", true);
    }

    /**
     * Written by setStillPlayMusic; false when unset.
     */
    public static boolean isStillPlayMusic() {
        return prefs().getBoolean("still_play_music", false);
    }

    /**
     * Each take-out switch is false until its setTakeOut method stores true.
     */
    public static boolean isTakeOutAuto() {
        return prefs().getBoolean("take_out_auto", false);
    }

    public static boolean isTakeOutAutoCheckout() {
        return prefs().getBoolean("take_out_auto_checkout", false);
    }

    public static boolean isTakeOutAutoDelivery() {
        return prefs().getBoolean("take_out_auto_delivery", false);
    }

    public static boolean isTakeOutAutoKds() {
        return prefs().getBoolean("take_out_auto_kds", false);
    }

    public static boolean isTakeOutAutoReceive() {
        return prefs().getBoolean("take_out_auto_receive", false);
    }

    public static boolean isTakeOutOrderPrompt() {
        return prefs().getBoolean("take_out_order_prompt", false);
    }

    public static boolean isTakeOutPolling() {
        return prefs().getBoolean("take_out_polling", false);
    }

    public static boolean isTakeOutPrintReceipt() {
        return prefs().getBoolean("take_out_print_receipt", false);
    }

    public static boolean isTerminalSetup() {
        return prefs().getBoolean("terminal_setup", false);
    }

    /**
     * The Tyro switches default to false; setTyroEnabled, setTyroReceiptEnabled and
     * setTyroSurchargeEnabled write three of them.
     */
    public static boolean isTyroEnabled() {
        return prefs().getBoolean("tyro_enabled", false);
    }

    public static boolean isTyroReceiptEnabled() {
        return prefs().getBoolean("tyro_receipt_enabled", false);
    }

    public static boolean isTyroSurchargeEnabled() {
        return prefs().getBoolean("tyro_surcharge_enabled", false);
    }

    public static boolean isTyroTestMode() {
        return prefs().getBoolean("tyro_test_mode", false);
    }

    /**
     * Written by saveUseCashBox; false when unset.
     */
    public static boolean isUseCashBox() {
        return prefs().getBoolean("use_cash_box", false);
    }

    /**
     * Written by setUseDefaultMarkno; false when unset.
     */
    public static boolean isUseDefaultMarkno() {
        return prefs().getBoolean("use_default_markno", false);
    }

    /**
     * Written by setUsePicture; false when unset.
     */
    public static boolean isUsePicture() {
        return prefs().getBoolean("use_picture", false);
    }

    /**
     * Written by setUseReceiptRemarks; false when unset.
     */
    public static boolean isUseReceiptRemarks() {
        return prefs().getBoolean("use_receipt_remarks", false);
    }

    /**
     * Key scale_auto_zero, true by default and written by saveScaleAutoZero; clearScaleSettings
     * leaves it.
     */
    public static boolean isUseScaleAutoZero() {
        return prefs().getBoolean("scale_auto_zero", true);
    }

    /**
     * Written by setUseScanner; false when unset.
     */
    public static boolean isUseScanner() {
        return prefs().getBoolean("use_scanner", false);
    }

    /**
     * Written by setUseTicketBox; false when unset.
     */
    public static boolean isUseTicketBox() {
        return prefs().getBoolean("use_ticket_box", false);
    }

    /**
     * Written by setUseVideo; false when unset.
     */
    public static boolean isUseVideo() {
        return prefs().getBoolean("use_video", false);
    }

    /**
     * Written by setVoiceEnabled; false when unset.
     */
    public static boolean isVoiceEnabled() {
        return prefs().getBoolean("voice_enabled", false);
    }

    /**
     * Written by setW58Kitchen; clearKitchenPrinters returns it to false.
     */
    public static boolean isW58Kitchen() {
        return prefs().getBoolean("w58_kitchen", false);
    }

    /**
     * Written by setTableW58 under w58_table.
     */
    public static boolean isW58Table() {
        return prefs().getBoolean("w58_table", false);
    }

    /**
     * Written by setScaleUnitExchange; clearScaleSettings resets it to false.
     */
    public static boolean isScaleUnitExchange() {
        return prefs().getBoolean("scale_unit_exchange", false);
    }

    /**
     * Written by setWeightLabel; false when unset.
     */
    public static boolean isWeightLabel() {
        return prefs().getBoolean("weight_label", false);
    }

    /**
     * Written by setXjlWxFaceEnabled; false when unset.
     */
    public static boolean isXjlWxFaceEnabled() {
        return prefs().getBoolean("xjl_wx_face_enabled", false);
    }

    /**
     * Reads the stored settings again into SettingsLoader's fields and rebuilds the printers from
     * the printer settings; returns every stored setting by key.
     */
    public static Map<String, ?> load() {
        // SettingsLoader is reloaded before PrintService.start, because initPrinters computes
        // widths from SettingsLoader.receiptPaperSize and isW58Kitchen. start then rebuilds the
        // settings printers and starts the print worker if it is not already running.
        SettingsLoader.loadSettings();
        PrintService.getInstance().start();
        return prefs().getAll();
    }

    /**
     * A generic writer for any text key. A null value removes the key, as Editor.putString
     * defines. Writing text under a key that a getter reads as int or boolean makes that getter
     * throw ClassCastException.
     */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Stored as JSON through putJson; getAccount reads it back.
     */
    public static void saveAccount(ValririoAccount value) {
        putJson("account", value);
    }

    /**
     * Removed again by clearAccountSettings.
     */
    public static void saveAccountPassword(String value) {
        prefs().edit().putString("account_password", value).apply();
    }

    public static void saveAppVersion(String value) {
        prefs().edit().putString("app_version", value).apply();
    }

    /**
     * Stored as a JSON array; getAreaDomainConfigs reads it back as a typed list.
     */
    public static void saveAreaDomainConfigs(List<AreaDomainConfig> value) {
        putJson("area_domain_configs", value);
    }

    public static void saveAutoCut(boolean value) {
        prefs().edit().putBoolean("auto_cut", value).apply();
    }

    /**
     * Writes the key isAutoLabelPrint reads.
     */
    public static void saveAutoLabelPrint(boolean value) {
        prefs().edit().putBoolean("auto_label_print", value).apply();
    }

    /**
     * Key auto_login, separate from the auto_login_account text and from boot_auto_login.
     */
    public static void saveAutoLogin(boolean value) {
        prefs().edit().putBoolean("auto_login", value).apply();
    }

    public static void saveAutoOpenCashDrawer(boolean value) {
        prefs().edit().putBoolean("auto_open_cash_drawer", value).apply();
    }

    /**
     * Storing false makes the next initPrinters skip the Bluetooth receipt printer even while
     * pos_bt_address remains stored.
     */
    public static void saveBtEnable(boolean value) {
        prefs().edit().putBoolean("bt_enable", value).apply();
    }

    /**
     * Read back by getBluetoothPrinterAddress; clearPrinterSettings does not remove it.
     */
    public static void saveBtPrinterAddress(String value) {
        prefs().edit().putString("pos_bt_address", value).apply();
    }

    /**
     * Stores only the display name; clearPrinterSettings removes it while the address stays.
     */
    public static void saveBtPrinterName(String value) {
        prefs().edit().putString("bt_printer_name", value).apply();
    }

    /**
     * The job number and password are both removed by clearLoginInfo.
     */
    public static void saveCashierJobNumber(String value) {
        prefs().edit().putString("cashier_job_number", value).apply();
    }

    public static void saveCashierPassword(String value) {
        prefs().edit().putString("cashier_password", value).apply();
    }

    /**
     * Read back by getChannelCode.
     */
    public static void saveChannelCode(String value) {
        prefs().edit().putString("channel_code", value).apply();
    }

    /**
     * Read by isChildStore; clearPricingSettings removes it.
     */
    public static void saveChildStore(boolean value) {
        prefs().edit().putBoolean("child_store", value).apply();
    }

    public static void saveChitTemplate(String value) {
        prefs().edit().putString("chit_template", value).apply();
    }

    /**
     * Stored as JSON under configuration through putJson; null removes it.
     */
    public static void saveConfiguration(SdkConfiguration value) {
        putJson("configuration", value);
    }

    public static void saveCustomTemplate(boolean value) {
        prefs().edit().putBoolean("custom_template", value).apply();
    }

    public static void saveDeliveryTemplate(String value) {
        prefs().edit().putString("delivery_template", value).apply();
    }

    public static void saveDemoAccount(String value) {
        prefs().edit().putString("demo_account", value).apply();
    }

    public static void saveDomain(String value) {
        prefs().edit().putString("domain", value).apply();
    }

    /**
     * Storing false turns off isDualScreen, whose default is true.
     */
    public static void saveDualScreen(boolean value) {
        prefs().edit().putBoolean("dual_screen", value).apply();
    }

    public static void saveExpireDate(String value) {
        prefs().edit().putString("expire_date", value).apply();
    }

    /**
     * Read by isFaceCheck.
     */
    public static void saveFaceCheck(boolean value) {
        prefs().edit().putBoolean("face_check", value).apply();
    }

    /**
     * Read by getFaceDetectMode.
     */
    public static void saveFaceDetectMode(int value) {
        prefs().edit().putInt("face_detect_mode", value).apply();
    }

    /**
     * Read by getFunMode.
     */
    public static void saveFunMode(int value) {
        prefs().edit().putInt("fun_mode", value).apply();
    }

    public static void saveGuideName(String value) {
        prefs().edit().putString("guide_name", value).apply();
    }

    /**
     * Storing false turns off isAutoPrintKitchen, whose default is true.
     */
    public static void saveKitchenAutoPrint(boolean value) {
        prefs().edit().putBoolean("kitchen_auto_print", value).apply();
    }

    /**
     * kitchen_copies is its own key, separate from the ticket_copies that getPrintCopies reads.
     */
    public static void saveKitchenCopies(int value) {
        prefs().edit().putInt("kitchen_copies", value).apply();
    }

    public static void saveKitchenFooter(String value) {
        prefs().edit().putString("kitchen_footer", value).apply();
    }

    public static void saveKitchenHeader(String value) {
        prefs().edit().putString("kitchen_header", value).apply();
    }

    /**
     * kitchen_printer_ip is not one of the kitchen_ip0 to kitchen_ip3 keys that initPrinters
     * reads.
     */
    public static void saveKitchenPrinterIp(String value) {
        prefs().edit().putString("kitchen_printer_ip", value).apply();
    }

    public static void saveKitchenPrinterPort(String value) {
        prefs().edit().putString("kitchen_printer_port", value).apply();
    }

    public static void saveKitchenTemplate(String value) {
        prefs().edit().putString("kitchen_template", value).apply();
    }

    /**
     * Key label_bt_address, read by getBluetoothLabelPrinterAddress.
     */
    public static void saveLabelBtAddress(String value) {
        prefs().edit().putString("label_bt_address", value).apply();
    }

    public static void saveLabelDirection(int value) {
        prefs().edit().putInt("label_direction", value).apply();
    }

    /**
     * Stored through putJson as a JSON boolean array; getPricingFlags reads it back, and saving
     * null restores that getter's default.
     */
    public static void saveLabelFlags(boolean[] value) {
        putJson("label_flags", value);
    }

    public static void saveLabelFontSize(int value) {
        prefs().edit().putInt("label_font_size", value).apply();
    }

    /**
     * Read by getLabelGap, whose default is 2.
     */
    public static void saveLabelGap(int value) {
        prefs().edit().putInt("label_gap", value).apply();
    }

    /**
     * Read by getLabelHeight, whose default is 30.
     */
    public static void saveLabelHeight(int value) {
        prefs().edit().putInt("label_height", value).apply();
    }

    /**
     * Read by getLabelOffsetX.
     */
    public static void saveLabelOffsetX(int value) {
        prefs().edit().putInt("label_offset_x", value).apply();
    }

    /**
     * Read by getLabelOffsetY.
     */
    public static void saveLabelOffsetY(int value) {
        prefs().edit().putInt("label_offset_y", value).apply();
    }

    public static void saveLabelPrintMode(int value) {
        prefs().edit().putInt("label_print_mode", value).apply();
    }

    public static void saveLabelPrinterIndex(String value) {
        prefs().edit().putString("label_printer_index", value).apply();
    }

    /**
     * The next initPrinters, for example through load, picks this up as the network label printer.
     */
    public static void saveLabelPrinterIp(String value) {
        prefs().edit().putString("label_printer_ip", value).apply();
    }

    public static void saveLabelPrinterPort(String value) {
        prefs().edit().putString("label_printer_port", value).apply();
    }

    /**
     * Read by isShowBarcode.
     */
    public static void saveLabelShowBarcode(boolean value) {
        prefs().edit().putBoolean("label_show_barcode", value).apply();
    }

    public static void saveLabelShowDate(boolean value) {
        prefs().edit().putBoolean("label_show_date", value).apply();
    }

    /**
     * Read by isShowLabelName.
     */
    public static void saveLabelShowName(boolean value) {
        prefs().edit().putBoolean("label_show_name", value).apply();
    }

    /**
     * Read by isShowLabelPrice.
     */
    public static void saveLabelShowPrice(boolean value) {
        prefs().edit().putBoolean("label_show_price", value).apply();
    }

    /**
     * Read by getLabelSpeed.
     */
    public static void saveLabelSpeed(int value) {
        prefs().edit().putInt("label_speed", value).apply();
    }

    /**
     * Read by getLabelTail; clearPricingSettings removes it.
     */
    public static void saveLabelTail(String value) {
        prefs().edit().putString("label_tail", value).apply();
    }

    public static void saveLabelTemplate(String value) {
        prefs().edit().putString("label_template", value).apply();
    }

    /**
     * Read by getLabelWidth, whose default is 40.
     */
    public static void saveLabelWidth(int value) {
        prefs().edit().putInt("label_width", value).apply();
    }

    public static void saveLastSyncId(int value) {
        prefs().edit().putInt("last_sync_id", value).apply();
    }

    public static void saveLedIp(String value) {
        prefs().edit().putString("led_ip", value).apply();
    }

    /**
     * Stored as JSON through putJson; clearLoginInfo removes it.
     */
    public static void saveLoginCashier(SdkCashier value) {
        putJson("login_cashier", value);
    }

    public static void saveLogoSize(int value) {
        prefs().edit().putInt("logo_size", value).apply();
    }

    /**
     * Read by getMaxItemCount, whose default is 100.
     */
    public static void saveMaxItemCount(int value) {
        prefs().edit().putInt("max_item_count", value).apply();
    }

    public static void saveMemoLines(int value) {
        prefs().edit().putInt("memo_lines", value).apply();
    }

    public static void saveNeedInit(boolean value) {
        prefs().edit().putBoolean("need_init", value).apply();
    }

    /**
     * Removed by clearPrinterSettings.
     */
    public static void saveNetPrinterPort(String value) {
        prefs().edit().putString("net_printer_port", value).apply();
    }

    /**
     * Read by getPackageLabelIndex; clearPackageLabelModes removes it.
     */
    public static void savePackageLabelIndex(int value) {
        prefs().edit().putInt("package_label_index", value).apply();
    }

    public static void savePreTicketTemplate(String value) {
        prefs().edit().putString("pre_ticket_template", value).apply();
    }

    /**
     * printer_ip is distinct from the receipt_ip key used by initPrinters.
     */
    public static void savePrinterIp(String value) {
        prefs().edit().putString("printer_ip", value).apply();
    }

    /**
     * Read by getPrinterStyle.
     */
    public static void savePrinterStyle(int value) {
        prefs().edit().putInt("printer_style", value).apply();
    }

    public static void saveProductVersion(int value) {
        prefs().edit().putInt("product_version", value).apply();
    }

    /**
     * Takes effect on the next initPrinters, where whitespace-only text counts as empty.
     */
    public static void saveReceiptIp(String value) {
        prefs().edit().putString("receipt_ip", value).apply();
    }

    /**
     * An int index under its own key, not the receipt_paper_size text that getReceiptPaperSize
     * reads.
     */
    public static void saveReceiptPaperIndex(int value) {
        prefs().edit().putInt("receipt_paper_index", value).apply();
    }

    /**
     * Read by getReceiptPrintTimes; clearPrinterSettings removes it.
     */
    public static void saveReceiptPrintTimes(int value) {
        prefs().edit().putInt("receipt_print_times", value).apply();
    }

    /**
     * Removed by clearPrinterSettings.
     */
    public static void saveReceiptPrinterType(int value) {
        prefs().edit().putInt("receipt_printer_type", value).apply();
    }

    /**
     * Storing false turns off isUseScaleAutoZero, whose default is true.
     */
    public static void saveScaleAutoZero(boolean value) {
        prefs().edit().putBoolean("scale_auto_zero", value).apply();
    }

    public static void saveScaleBarcodePrefix(String value) {
        prefs().edit().putString("scale_barcode_prefix", value).apply();
    }

    /**
     * Read by getScaleBarcodeSearch; clearScaleSettings removes it.
     */
    public static void saveScaleBarcodeSearch(boolean value) {
        prefs().edit().putBoolean("scale_barcode_search", value).apply();
    }

    /**
     * The same key that saveScalePort writes; getBluetoothScaleAddress reads it.
     */
    public static void saveScaleBtAddress(String value) {
        prefs().edit().putString("scale_bt_address", value).apply();
    }

    /**
     * Read by getScaleCode; clearScaleSettings keeps it.
     */
    public static void saveScaleCode(String value) {
        prefs().edit().putString("scale_code", value).apply();
    }

    /**
     * Writes scale_bt_address, the key that saveScaleBtAddress also writes.
     */
    public static void saveScalePort(String value) {
        prefs().edit().putString("scale_bt_address", value).apply();
    }

    /**
     * Read by getScalePortConfig.
     */
    public static void saveScalePortConfig(String value) {
        prefs().edit().putString("scale_port_config", value).apply();
    }

    /**
     * Stored under scale_type and read by getScaleType.
     */
    public static void saveScaleTypeIndex(int value) {
        prefs().edit().putInt("scale_type", value).apply();
    }

    /**
     * Stored as a JSON array through putJson; getScaleTypes returns an empty array once it is
     * removed.
     */
    public static void saveScaleTypes(String[] value) {
        putJson("scale_types", value);
    }

    /**
     * Read by getScanMode; clearPricingSettings removes it.
     */
    public static void saveScanMode(int value) {
        prefs().edit().putInt("scan_mode", value).apply();
    }

    /**
     * Stored as JSON; getSdkUser reads it, and clearAccountSettings removes it.
     */
    public static void saveSdkUser(SdkUser value) {
        putJson("sdk_user", value);
    }

    /**
     * Once a path is stored, getLedDisplayPort stops following SettingsLoader.serialLedPath.
     */
    public static void saveSerialLedPath(String value) {
        prefs().edit().putString("serial_led_path", value).apply();
    }

    /**
     * Once a path is stored, getPrinterPort stops following SettingsLoader.serialPrinterPath.
     */
    public static void saveSerialPrinterPath(String value) {
        prefs().edit().putString("serial_printer_path", value).apply();
    }

    public static void saveSerialScalePath(String value) {
        prefs().edit().putString("serial_scale_path", value).apply();
    }

    public static void saveServiceExpireDate(String value) {
        prefs().edit().putString("service_expire_date", value).apply();
    }

    /**
     * Read by isShowAddress.
     */
    public static void saveShowAddress(boolean value) {
        prefs().edit().putBoolean("show_address", value).apply();
    }

    /**
     * Storing false turns off isShowBalance, whose default is true.
     */
    public static void saveShowBalance(boolean value) {
        prefs().edit().putBoolean("show_balance", value).apply();
    }

    public static void saveShowBatchNo(boolean value) {
        prefs().edit().putBoolean("show_batch_no", value).apply();
    }

    public static void saveShowChangeDue(boolean value) {
        prefs().edit().putBoolean("show_change_due", value).apply();
    }

    public static void saveShowDelivery(boolean value) {
        prefs().edit().putBoolean("show_delivery", value).apply();
    }

    public static void saveShowDiscountRate(boolean value) {
        prefs().edit().putBoolean("show_discount_rate", value).apply();
    }

    public static void saveShowLabelCode(boolean value) {
        prefs().edit().putBoolean("show_label_code", value).apply();
    }

    public static void saveShowLabelSerial(boolean value) {
        prefs().edit().putBoolean("show_label_serial", value).apply();
    }

    public static void saveShowLogo(boolean value) {
        prefs().edit().putBoolean("show_logo", value).apply();
    }

    public static void saveShowMemberPrice(boolean value) {
        prefs().edit().putBoolean("show_member_price", value).apply();
    }

    /**
     * Writes show_memo, which setHangWait also writes.
     */
    public static void saveShowMemo(boolean value) {
        prefs().edit().putBoolean("show_memo", value).apply();
    }

    public static void saveShowOrderRemark(boolean value) {
        prefs().edit().putBoolean("show_order_remark", value).apply();
    }

    /**
     * Storing false turns off isShowOrderTax, whose default is true.
     */
    public static void saveShowOrderTax(boolean value) {
        prefs().edit().putBoolean("show_order_tax", value).apply();
    }

    public static void saveShowPackingFee(boolean value) {
        prefs().edit().putBoolean("show_packing_fee", value).apply();
    }

    public static void saveShowPayAmount(boolean value) {
        prefs().edit().putBoolean("show_pay_amount", value).apply();
    }

    public static void saveShowPosPrice(boolean value) {
        prefs().edit().putBoolean("show_pos_price", value).apply();
    }

    public static void saveShowPricingDetail(boolean value) {
        prefs().edit().putBoolean("show_pricing_detail", value).apply();
    }

    public static void saveShowPricingTax(boolean value) {
        prefs().edit().putBoolean("show_pricing_tax", value).apply();
    }

    public static void saveShowPromotion(boolean value) {
        prefs().edit().putBoolean("show_promotion", value).apply();
    }

    public static void saveShowReceivable(boolean value) {
        prefs().edit().putBoolean("show_receivable", value).apply();
    }

    public static void saveShowSalesman(boolean value) {
        prefs().edit().putBoolean("show_salesman", value).apply();
    }

    /**
     * Storing false turns off isShowSerial, whose default is true.
     */
    public static void saveShowSerial(boolean value) {
        prefs().edit().putBoolean("show_serial", value).apply();
    }

    public static void saveShowServiceFee(boolean value) {
        prefs().edit().putBoolean("show_service_fee", value).apply();
    }

    public static void saveShowSpecialOffer(boolean value) {
        prefs().edit().putBoolean("show_special_offer", value).apply();
    }

    /**
     * Storing false turns off isShowSpecialPrice, whose default is true.
     */
    public static void saveShowSpecialPrice(boolean value) {
        prefs().edit().putBoolean("show_special_price", value).apply();
    }

    /**
     * Writes use_net_kitchen_printer, the key that getUseNetKitchenPrinter reads and
     * setUseNetKitchenPrinter writes.
     */
    public static void saveShowTax(boolean value) {
        prefs().edit().putBoolean("use_net_kitchen_printer", value).apply();
    }

    public static void saveShowTaxNo(boolean value) {
        prefs().edit().putBoolean("show_tax_no", value).apply();
    }

    /**
     * Storing false turns off isShowTicketCode, whose default is true.
     */
    public static void saveShowTicketCode(boolean value) {
        prefs().edit().putBoolean("show_ticket_code", value).apply();
    }

    public static void saveShowTotal(boolean value) {
        prefs().edit().putBoolean("show_total", value).apply();
    }

    /**
     * Storing false turns off isShowWeightLine, whose default is true.
     */
    public static void saveShowWeightLine(boolean value) {
        prefs().edit().putBoolean("show_weight_line", value).apply();
    }

    /**
     * Stored as decimal text because getSplashEndTime reads a string, and reading a stored long as
     * a string would throw ClassCastException; for example, 1500 becomes "1500".
     */
    public static void saveSplashEndTime(long value) {
        prefs().edit().putString("splash_end_time", String.valueOf(value)).apply();
    }

    public static void saveSplashImageUrl(String value) {
        prefs().edit().putString("splash_image_url", value).apply();
    }

    /**
     * Stored as text for the same reason, so getSplashStartTime reads it with getString.
     */
    public static void saveSplashStartTime(long value) {
        prefs().edit().putString("splash_start_time", String.valueOf(value)).apply();
    }

    public static void saveSplashUrl(String value) {
        prefs().edit().putString("splash_url", value).apply();
    }

    public static void saveStoreAddress(String value) {
        prefs().edit().putString("store_address", value).apply();
    }

    public static void saveStoreName(String value) {
        prefs().edit().putString("store_name", value).apply();
    }

    /**
     * Stored with putLong, so reading this key with getString or getInt would throw
     * ClassCastException.
     */
    public static void saveSyncTimestamp(long value) {
        prefs().edit().putLong("sync_timestamp", value).apply();
    }

    public static void saveSyncVersion(int value) {
        prefs().edit().putInt("sync_version", value).apply();
    }

    public static void saveTaxNoLines(int value) {
        prefs().edit().putInt("tax_no_lines", value).apply();
    }

    public static void saveTemplateIndex(int value) {
        prefs().edit().putInt("template_index", value).apply();
    }

    public static void saveTemplateVersion(int value) {
        prefs().edit().putInt("template_version", value).apply();
    }

    /**
     * Read back by getPrintCopies, whose default is 1.
     */
    public static void saveTicketCopies(int value) {
        prefs().edit().putInt("ticket_copies", value).apply();
    }

    /**
     * Footer, header and remark are removed together by clearStoreSettings.
     */
    public static void saveTicketFooter(String value) {
        prefs().edit().putString("ticket_footer", value).apply();
    }

    public static void saveTicketHeader(String value) {
        prefs().edit().putString("ticket_header", value).apply();
    }

    public static void saveTicketRemark(String value) {
        prefs().edit().putString("ticket_remark", value).apply();
    }

    /**
     * Writes receipt_paper_size, the text that getReceiptPaperSize reads.
     */
    public static void saveTicketTemplate(String value) {
        prefs().edit().putString("receipt_paper_size", value).apply();
    }

    /**
     * Stored as JSON through putJson; clearAccountSettings removes it.
     */
    public static void saveToken(ValririoTocken value) {
        putJson("token", value);
    }

    /**
     * getUsbPrinterInfo reads it back; passing null removes it.
     */
    public static void saveUsbInfo(SdkUsbInfo value) {
        putJson("usb_info", value);
    }

    /**
     * Read by isUseCashBox.
     */
    public static void saveUseCashBox(boolean value) {
        prefs().edit().putBoolean("use_cash_box", value).apply();
    }

    public static void saveUseChitTemplate(boolean value) {
        prefs().edit().putBoolean("use_chit_template", value).apply();
    }

    /**
     * Key customer_display, read by isCustomerDisplay, whose default is true.
     */
    public static void saveUseCustomerDisplay(boolean value) {
        prefs().edit().putBoolean("customer_display", value).apply();
    }

    public static void saveUseKitchenTemplate(boolean value) {
        prefs().edit().putBoolean("use_kitchen_template", value).apply();
    }

    public static void saveUseLabelPrinter(boolean value) {
        prefs().edit().putBoolean("use_label_printer", value).apply();
    }

    /**
     * Key use_scale, read by isScaleEnabled.
     */
    public static void saveUseScale(boolean value) {
        prefs().edit().putBoolean("use_scale", value).apply();
    }

    public static void saveUseSerialPrinter(boolean value) {
        prefs().edit().putBoolean("use_serial_printer", value).apply();
    }

    public static void saveUseTicketTemplate(boolean value) {
        prefs().edit().putBoolean("use_ticket_template", value).apply();
    }

    public static void saveUseUsbPrinter(boolean value) {
        prefs().edit().putBoolean("use_usb_printer", value).apply();
    }

    /**
     * Stored as JSON under user_option through putJson.
     */
    public static void saveUserOption(SdkUserOption value) {
        putJson("user_option", value);
    }

    public static void setAccurateCheck(boolean value) {
        prefs().edit().putBoolean("accurate_check", value).apply();
    }

    public static void setAlipayFaceEnabled(boolean value) {
        prefs().edit().putBoolean("alipay_face_enabled", value).apply();
    }

    /**
     * Read by getAutoHang.
     */
    public static void setAutoHang(boolean value) {
        prefs().edit().putBoolean("auto_hang", value).apply();
    }

    public static void setAutoHangAdd(boolean value) {
        prefs().edit().putBoolean("auto_hang_add", value).apply();
    }

    /**
     * Text read by getAutoLoginAccount; null removes it, so the getter returns empty text.
     */
    public static void setAutoLoginAccount(String value) {
        prefs().edit().putString("auto_login_account", value).apply();
    }

    public static void setAutoVerification(boolean value) {
        prefs().edit().putBoolean("auto_verification", value).apply();
    }

    public static void setBankIndex(int value) {
        prefs().edit().putInt("bank_index", value).apply();
    }

    /**
     * Together with a non-blank label_bt_address, this adds the Bluetooth label printer on the
     * next initPrinters.
     */
    public static void setBluetoothLabelPrinterUsed(boolean value) {
        prefs().edit().putBoolean("bluetooth_label_printer_used", value).apply();
    }

    public static void setBlurCount(int value) {
        prefs().edit().putInt("blur_count", value).apply();
    }

    public static void setBootAutoLogin(boolean value) {
        prefs().edit().putBoolean("boot_auto_login", value).apply();
    }

    /**
     * Read by getCardBlock.
     */
    public static void setCardBlock(int value) {
        prefs().edit().putInt("card_block", value).apply();
    }

    public static void setCardDataTypeIndex(int value) {
        prefs().edit().putInt("card_data_type_index", value).apply();
    }

    public static void setCardNumberEnd(String value) {
        prefs().edit().putString("card_number_end", value).apply();
    }

    public static void setCardNumberStart(String value) {
        prefs().edit().putString("card_number_start", value).apply();
    }

    public static void setCardPassword(String value) {
        prefs().edit().putString("card_password", value).apply();
    }

    public static void setCardReadTypeNoPassword(boolean value) {
        prefs().edit().putBoolean("card_read_type_no_password", value).apply();
    }

    public static void setCardSector(int value) {
        prefs().edit().putInt("card_sector", value).apply();
    }

    /**
     * Read by getCheckMode.
     */
    public static void setCheckMode(int value) {
        prefs().edit().putInt("check_mode", value).apply();
    }

    public static void setCheckoutEnabled(boolean value) {
        prefs().edit().putBoolean("checkout_enabled", value).apply();
    }

    public static void setClearDataOnStart(boolean value) {
        prefs().edit().putBoolean("clear_data_on_start", value).apply();
    }

    public static void setCombineEnabled(boolean value) {
        prefs().edit().putBoolean("combine_enabled", value).apply();
    }

    public static void setCurrencySymbolIndex(int value) {
        prefs().edit().putInt("currency_symbol_index", value).apply();
    }

    public static void setCustomerEnabled(boolean value) {
        prefs().edit().putBoolean("customer_enabled", value).apply();
    }

    public static void setCustomerUseM1Card(boolean value) {
        prefs().edit().putBoolean("customer_use_m1_card", value).apply();
    }

    /**
     * Stored as text; getDeliveryAmount returns "0" when the key is absent.
     */
    public static void setDeliveryAmount(String value) {
        prefs().edit().putString("delivery_amount", value).apply();
    }

    public static void setDeliveryEnabled(boolean value) {
        prefs().edit().putBoolean("delivery_enabled", value).apply();
    }

    public static void setDeliveryType(boolean value) {
        prefs().edit().putBoolean("delivery_type", value).apply();
    }

    public static void setDeviceCheck(boolean value) {
        prefs().edit().putBoolean("device_check", value).apply();
    }

    public static void setFoodCardEnabled(boolean value) {
        prefs().edit().putBoolean("food_card_enabled", value).apply();
    }

    public static void setHangMarkNoSet(boolean value) {
        prefs().edit().putBoolean("hang_mark_no_set", value).apply();
    }

    /**
     * Writes show_memo, the same key that saveShowMemo writes and isShowMemo reads.
     */
    public static void setHangWait(boolean value) {
        prefs().edit().putBoolean("show_memo", value).apply();
    }

    /**
     * SocketSender reads the host on each send, so a new value applies from the next message.
     */
    public static void setHostIp(String value) {
        prefs().edit().putString("host_ip", value).apply();
    }

    /**
     * Read by isHostPrintClient.
     */
    public static void setHostPrintClient(boolean value) {
        prefs().edit().putBoolean("host_print_client", value).apply();
    }

    public static void setHysDiscountEnabled(boolean value) {
        prefs().edit().putBoolean("hys_discount_enabled", value).apply();
    }

    /**
     * Each setKitchenIp takes effect on the next initPrinters as the kitchen printer of the same
     * index.
     */
    public static void setKitchenIp0(String value) {
        prefs().edit().putString("kitchen_ip0", value).apply();
    }

    public static void setKitchenIp1(String value) {
        prefs().edit().putString("kitchen_ip1", value).apply();
    }

    public static void setKitchenIp2(String value) {
        prefs().edit().putString("kitchen_ip2", value).apply();
    }

    public static void setKitchenIp3(String value) {
        prefs().edit().putString("kitchen_ip3", value).apply();
    }

    public static void setKitchenPrint(boolean value) {
        prefs().edit().putBoolean("kitchen_print", value).apply();
    }

    /**
     * Builds the key from the index; for example, index 1 writes kitchen_tablet_flag_1.
     */
    public static void setKitchenTabletFlag(int index, int flag) {
        prefs().edit().putInt("kitchen_tablet_flag_" + index, flag).apply();
    }

    public static void setLabelPrintBarcode(boolean value) {
        prefs().edit().putBoolean("label_print_barcode", value).apply();
    }

    public static void setLabelPrintDatetime(boolean value) {
        prefs().edit().putBoolean("label_print_datetime", value).apply();
    }

    public static void setLabelPrintDaySeq(boolean value) {
        prefs().edit().putBoolean("label_print_day_seq", value).apply();
    }

    public static void setLabelPrintDeliveryType(boolean value) {
        prefs().edit().putBoolean("label_print_delivery_type", value).apply();
    }

    /**
     * Storing false overrides isLabelPrintEnd's default of true until clearLabelSettings removes
     * the key.
     */
    public static void setLabelPrintEnd(boolean value) {
        prefs().edit().putBoolean("label_print_end", value).apply();
    }

    public static void setLabelPrintShelfLife(boolean value) {
        prefs().edit().putBoolean("label_print_shelf_life", value).apply();
    }

    public static void setLabelReversePrint(boolean value) {
        prefs().edit().putBoolean("label_reverse_print", value).apply();
    }

    /**
     * Read by getLabelType; clearLabelSettings removes it.
     */
    public static void setLabelType(int value) {
        prefs().edit().putInt("label_type", value).apply();
    }

    /**
     * Replaces the fallback timestamp that getLastSyncTime returns; null removes the key and
     * restores that fallback.
     */
    public static void setLastSyncTime(String value) {
        prefs().edit().putString("last_sync_time", value).apply();
    }

    /**
     * Read by getLeftOffset; clearLabelSettings removes it.
     */
    public static void setLeftOffset(int value) {
        prefs().edit().putInt("left_offset", value).apply();
    }

    /**
     * Read by getLineHeight; clearLabelSettings removes it.
     */
    public static void setLineHeight(int value) {
        prefs().edit().putInt("line_height", value).apply();
    }

    /**
     * Read by isLoggedIn.
     */
    public static void setLoggedIn(boolean value) {
        prefs().edit().putBoolean("logged_in", value).apply();
    }

    public static void setLoopPlayback(boolean value) {
        prefs().edit().putBoolean("loop_playback", value).apply();
    }

    /**
     * setMaxMarkNo and setMinMarkNo write separate keys, and each getter falls back on its own
     * default of 999 or 1.
     */
    public static void setMaxMarkNo(int value) {
        prefs().edit().putInt("max_mark_no", value).apply();
    }

    public static void setMinMarkNo(int value) {
        prefs().edit().putInt("min_mark_no", value).apply();
    }

    public static void setModeEnabled(boolean value) {
        prefs().edit().putBoolean("mode_enabled", value).apply();
    }

    /**
     * Storing false turns off isNeedInputCnt, whose default is true.
     */
    public static void setNeedInputCnt(boolean value) {
        prefs().edit().putBoolean("need_input_cnt", value).apply();
    }

    public static void setNeedRefresh(boolean value) {
        prefs().edit().putBoolean("need_refresh", value).apply();
    }

    public static void setNetsCreditEnabled(boolean value) {
        prefs().edit().putBoolean("nets_credit_enabled", value).apply();
    }

    public static void setNetsEnabled(boolean value) {
        prefs().edit().putBoolean("nets_enabled", value).apply();
    }

    /**
     * Read by getNetsSerialPort.
     */
    public static void setNetsSerialPort(String value) {
        prefs().edit().putString("nets_serial_port", value).apply();
    }

    public static void setNoDwdhEnabled(boolean value) {
        prefs().edit().putBoolean("no_dwdh_enabled", value).apply();
    }

    public static void setNoInputEnabled(boolean value) {
        prefs().edit().putBoolean("no_input_enabled", value).apply();
    }

    public static void setNoLongerPrompt(boolean value) {
        prefs().edit().putBoolean("no_longer_prompt", value).apply();
    }

    public static void setNotifyIntervalIndex(int value) {
        prefs().edit().putInt("notify_interval_index", value).apply();
    }

    /**
     * Read by getOne0Enabled; clearKitchenPrinters removes it.
     */
    public static void setOne0Enabled(boolean value) {
        prefs().edit().putBoolean("one0_enabled", value).apply();
    }

    /**
     * Read by getOneEnabled; clearKitchenPrinters removes it.
     */
    public static void setOneEnabled(boolean value) {
        prefs().edit().putBoolean("one_enabled", value).apply();
    }

    public static void setPaymentNeedMarkNoPop(boolean value) {
        prefs().edit().putBoolean("payment_need_mark_no_pop", value).apply();
    }

    public static void setPaymentTypeEnabled(boolean value) {
        prefs().edit().putBoolean("payment_type_enabled", value).apply();
    }

    /** The new checkout screen is used unless its settings chose the old one. */
    public static boolean isPendingPay() {
        // True when unset; setPendingPay writes it.
        return prefs().getBoolean("pending_pay", true);
    }

    public static void setPendingPay(boolean value) {
        prefs().edit().putBoolean("pending_pay", value).apply();
    }

    /**
     * Each setPinPrint method writes the key that its matching isPinPrint getter reads.
     */
    public static void setPinPrintCustomerAddress(boolean value) {
        prefs().edit().putBoolean("pin_print_customer_address", value).apply();
    }

    public static void setPinPrintCustomerArrearage(boolean value) {
        prefs().edit().putBoolean("pin_print_customer_arrearage", value).apply();
    }

    public static void setPinPrintCustomerBarcode(boolean value) {
        prefs().edit().putBoolean("pin_print_customer_barcode", value).apply();
    }

    public static void setPinPrintCustomerCashier(boolean value) {
        prefs().edit().putBoolean("pin_print_customer_cashier", value).apply();
    }

    public static void setPinPrintCustomerName(boolean value) {
        prefs().edit().putBoolean("pin_print_customer_name", value).apply();
    }

    public static void setPinPrintCustomerPhone(boolean value) {
        prefs().edit().putBoolean("pin_print_customer_phone", value).apply();
    }

    public static void setPinPrintCustomerPoint(boolean value) {
        prefs().edit().putBoolean("pin_print_customer_point", value).apply();
    }

    public static void setPinPrintCustomerRemain(boolean value) {
        prefs().edit().putBoolean("pin_print_customer_remain", value).apply();
    }

    public static void setPinPrintCustomerUnit(boolean value) {
        prefs().edit().putBoolean("pin_print_customer_unit", value).apply();
    }

    public static void setPinPrintReturnExchangeInstructions(boolean value) {
        prefs().edit().putBoolean("pin_print_return_exchange_instructions", value).apply();
    }

    public static void setPinPrintStorePhoneAddress(boolean value) {
        prefs().edit().putBoolean("pin_print_store_phone_address", value).apply();
    }

    public static void setPrintBasedCloudEnabled(boolean value) {
        prefs().edit().putBoolean("print_based_cloud_enabled", value).apply();
    }

    public static void setPrintOnSave(boolean value) {
        prefs().edit().putBoolean("print_on_save", value).apply();
    }

    /**
     * Storing false turns off isQueueEnabled, whose default is true.
     */
    public static void setQueueEnabled(boolean value) {
        prefs().edit().putBoolean("queue_enabled", value).apply();
    }

    /**
     * clearKitchenPrinters also removes this key.
     */
    public static void setReceiptPrinterMode(int value) {
        prefs().edit().putInt("receipt_printer_mode", value).apply();
    }

    public static void setRefreshTimeIndex(int value) {
        prefs().edit().putInt("refresh_time_index", value).apply();
    }

    public static void setResetOnLogin(boolean value) {
        prefs().edit().putBoolean("reset_on_login", value).apply();
    }

    public static void setRetailVoiceEnabled(boolean value) {
        prefs().edit().putBoolean("retail_voice_enabled", value).apply();
    }

    public static void setReturnExchangeInstructionsText(String value) {
        prefs().edit().putString("return_exchange_instructions_text", value).apply();
    }

    /**
     * Read by getScaleBarcodeIndex; clearScaleSettings removes it.
     */
    public static void setScaleBarcodeIndex(int value) {
        prefs().edit().putInt("scale_barcode_index", value).apply();
    }

    /**
     * Read by isScaleContinueMode; clearScaleSettings removes it.
     */
    public static void setScaleContinueMode(boolean value) {
        prefs().edit().putBoolean("scale_continue_mode", value).apply();
    }

    public static void setScaleUnitExchange(boolean value) {
        prefs().edit().putBoolean("scale_unit_exchange", value).apply();
    }

    /**
     * Separate from show_scale_unit_index; clearScaleSettings resets both.
     */
    public static void setScaleUnitIndex(int value) {
        prefs().edit().putInt("scale_unit_index", value).apply();
    }

    public static void setScanCheck(boolean value) {
        prefs().edit().putBoolean("scan_check", value).apply();
    }

    public static void setSerialPortIndex(int value) {
        prefs().edit().putInt("serial_port_index", value).apply();
    }

    public static void setShowCustomerSet(boolean value) {
        prefs().edit().putBoolean("show_customer_set", value).apply();
    }

    public static void setShowManualSearchTip(boolean value) {
        prefs().edit().putBoolean("show_manual_search_tip", value).apply();
    }

    public static void setShowPrepay(boolean value) {
        prefs().edit().putBoolean("show_prepay", value).apply();
    }

    public static void setShowScaleUnitIndex(int value) {
        prefs().edit().putInt("show_scale_unit_index", value).apply();
    }

    /**
     * Stored as text, so callers of getStartNumber parse it.
     */
    public static void setStartNumber(String value) {
        prefs().edit().putString("start_number", value).apply();
    }

    public static void setStillPlayMusic(boolean value) {
        prefs().edit().putBoolean("still_play_music", value).apply();
    }

    public static void setTableNo(boolean value) {
        prefs().edit().putBoolean("table_no", value).apply();
    }

    public static void setTablePrintTimes(int value) {
        prefs().edit().putInt("table_print_times", value).apply();
    }

    /**
     * Read by getTableReceiptIp.
     */
    public static void setTableReceiptIp(String value) {
        prefs().edit().putString("table_receipt_ip", value).apply();
    }

    public static void setTableUseType(int value) {
        prefs().edit().putInt("table_use_type", value).apply();
    }

    /**
     * Writes w58_table, which isW58Table reads.
     */
    public static void setTableW58(boolean value) {
        prefs().edit().putBoolean("w58_table", value).apply();
    }

    /**
     * Each setTakeOut method writes the key that its matching isTakeOut getter reads.
     */
    public static void setTakeOutAuto(boolean value) {
        prefs().edit().putBoolean("take_out_auto", value).apply();
    }

    public static void setTakeOutAutoCheckout(boolean value) {
        prefs().edit().putBoolean("take_out_auto_checkout", value).apply();
    }

    public static void setTakeOutAutoDelivery(boolean value) {
        prefs().edit().putBoolean("take_out_auto_delivery", value).apply();
    }

    public static void setTakeOutAutoKds(boolean value) {
        prefs().edit().putBoolean("take_out_auto_kds", value).apply();
    }

    public static void setTakeOutAutoReceive(boolean value) {
        prefs().edit().putBoolean("take_out_auto_receive", value).apply();
    }

    public static void setTakeOutOrderPrompt(boolean value) {
        prefs().edit().putBoolean("take_out_order_prompt", value).apply();
    }

    public static void setTakeOutPolling(boolean value) {
        prefs().edit().putBoolean("take_out_polling", value).apply();
    }

    public static void setTakeOutPrintReceipt(boolean value) {
        prefs().edit().putBoolean("take_out_print_receipt", value).apply();
    }

    /**
     * Read by getTopOffset; clearLabelSettings removes it.
     */
    public static void setTopOffset(int value) {
        prefs().edit().putInt("top_offset", value).apply();
    }

    /**
     * Read by isTyroEnabled.
     */
    public static void setTyroEnabled(boolean value) {
        prefs().edit().putBoolean("tyro_enabled", value).apply();
    }

    public static void setTyroReceiptEnabled(boolean value) {
        prefs().edit().putBoolean("tyro_receipt_enabled", value).apply();
    }

    public static void setTyroSurchargeEnabled(boolean value) {
        prefs().edit().putBoolean("tyro_surcharge_enabled", value).apply();
    }

    public static void setUseDefaultMarkno(boolean value) {
        prefs().edit().putBoolean("use_default_markno", value).apply();
    }

    /**
     * saveShowTax writes the same key.
     */
    public static void setUseNetKitchenPrinter(boolean value) {
        prefs().edit().putBoolean("use_net_kitchen_printer", value).apply();
    }

    public static void setUsePicture(boolean value) {
        prefs().edit().putBoolean("use_picture", value).apply();
    }

    public static void setUseReceiptRemarks(boolean value) {
        prefs().edit().putBoolean("use_receipt_remarks", value).apply();
    }

    public static void setUseScanner(boolean value) {
        prefs().edit().putBoolean("use_scanner", value).apply();
    }

    public static void setUseTicketBox(boolean value) {
        prefs().edit().putBoolean("use_ticket_box", value).apply();
    }

    public static void setUseVideo(boolean value) {
        prefs().edit().putBoolean("use_video", value).apply();
    }

    public static void setVoiceEnabled(boolean value) {
        prefs().edit().putBoolean("voice_enabled", value).apply();
    }

    /**
     * isW58Kitchen reads it; clearKitchenPrinters removes it.
     */
    public static void setW58Kitchen(boolean value) {
        prefs().edit().putBoolean("w58_kitchen", value).apply();
    }

    public static void setWaitTimeIndex(int value) {
        prefs().edit().putInt("wait_time_index", value).apply();
    }

    public static void setWeightLabel(boolean value) {
        prefs().edit().putBoolean("weight_label", value).apply();
    }

    public static void setXjlWxFaceEnabled(boolean value) {
        prefs().edit().putBoolean("xjl_wx_face_enabled", value).apply();
    }

    /**
     * Written by setShowManualSearchTip; false when unset.
     */
    public static boolean shouldShowManualSearchTip() {
        return prefs().getBoolean("show_manual_search_tip", false);
    }

    /**
     * False when the key is absent.
     */
    public static boolean skipSelfOrderList() {
        return prefs().getBoolean("skip_self_order_list", false);
    }

    /**
     * Separate from customer_use_m1_card, which setCustomerUseM1Card writes.
     */
    public static boolean supportM1Card() {
        return prefs().getBoolean("support_m1_card", false);
    }

    /**
     * False when the key is absent.
     */
    public static boolean useSmallLayout() {
        return prefs().getBoolean("use_small_layout", false);
    }

    /**
     * The face-recognition server; by default the server root.
     */
    public static String getFaceServerUrl() {
        // Falls back to the stored api_host, then to empty text; a stored face_server_url always
        // takes precedence.
        return prefs().getString("face_server_url", prefs().getString(API_HOST, ""));
    }

    /**
     * The shop registration page; by default mRegister.html on the server root.
     */
    public static String getRegisterUrl() {
        // Without register_url, the page name is appended directly to api_host, so a root ending
        // in a slash gives that root followed by mRegister.html. With no api_host stored, the
        // result is just mRegister.html.
        return prefs().getString("register_url", prefs().getString(API_HOST, "") + "mRegister.html");
    }
}
