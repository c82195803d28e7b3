/*
 * Runs a payment on a terminal over a serial port. It opens the port, builds a hex request frame
 * for the chosen payment type and the current amount, and resends it on a timer until the terminal
 * acknowledges. It then reads the terminal's reply frame, checks the reply's LRC and response
 * code, and on approval records the payment and checks out the ticket. A background reader thread
 * collects incoming bytes into a shared hex buffer and passes complete frames on to the ACK/NACK
 * step and the validation step. UI work is moved to the main thread through the handler or
 * runOnUiThread. Cancel, the five-minute timeout and open errors finish with result -212, and
 * approval finishes with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import android_serialport_api.SerialPort;

import cn.valririo.www.android_phone_pos.activity.comm.DoubleButtonWarningDialog;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.TicketSession;
import hardware.serial.SerialPortFactory;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 新Nets 加载框,针对Nets收银机协议特殊处理
 */

public class HysNetsPayActivity extends BaseSlideActivity {


    /**
     * Default delivery type. It is replaced by the "deliveryType" intent extra when extras exist,
     * and it is handed to the ticket session at checkout.
     */
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
    /**
     * Expected to be "nets", "nets_flash", "nets_qr" or "cardit_card"; send() and sendRequest()
     * branch on it, and any other value makes send() write nothing.
     */
    private String choosePaymentType = null;
    /**
     * Twelve-byte template copied into every amount field before any digits are written, so
     * positions that get no digit keep 0x30.
     */
    private byte[] zeroAmountBytes = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
    private String path = "/dev/ttyUSB0";
    /**
     * Baud rate passed to the port open in openSerialPort().
     */
    private int baudrate = 9600;

    /**
     * Main-thread handler. Message 112 is either a scheduled send or, when arg1 is -1, the final
     * check that no ACK arrived. Message 111 reports a serial-port open error.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only the last message from scheduleRetries() carries arg1 -1, so this branch
                // runs after three sends have already gone out.
                case 112:
                    if (msg.arg1 == -1) {
                        if (!ackReceived) {
                            setRetryEnabled(true);
                            final DoubleButtonWarningDialog dialog = DoubleButtonWarningDialog.newInstanceWithMsg("Communication Error Pls check Terminal cable connection");
                            dialog.setSingleButton(true);
                            dialog.showFromActivity(HysNetsPayActivity.this);
                        }
                    } else {
                        send();
                    }
                    break;
                case 111:
                    // errorMessage was set in openSerialPort(). Confirming this dialog finishes
                    // with -212, the same result as cancel.
                    final DoubleButtonWarningDialog dialog = DoubleButtonWarningDialog.newInstanceWithMsg(errorMessage + ",Please contact the store staff");
                    dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onResult(Intent data) {
                            setResult(-212);
                            HysNetsPayActivity.this.finish();
                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onDismissed() {

                        }
                    });
                    dialog.setSingleButton(true);
                    dialog.showFromActivity(HysNetsPayActivity.this);
                    break;
            }
        }
    };

    //请求帧
    private final String TicketNumber = "303030303030303030303030";

    //交易通道代码
    private final String netsCode = "3330";
    /**
     * Channel codes are hex text appended right after the ticket field. The nets and nets_qr
     * requests both use netsCode.
     */
    private final String cardCode = "4938";//cardit_card
    private final String netsFlashCode = "3234";

    //00
    private final String zeroCode = "3030";

    //支付金额
    private String requestHexAmountStr = "";
    /**
     * Non-null only after a failed open; the finally block in openSerialPort() posts message 111
     * when it is set.
     */
    String errorMessage = null;
    /**
     * Counts reply frames from the terminal whose LRC failed. This differs from nackCount, which
     * counts NACKs the terminal sent. It is reset after a valid frame or after the third failure.
     */
    private int nackRetryCount = 0;

    /**
     * Hex text of the bytes received so far. The reader thread appends to it, and it is cleared
     * when a frame is dispatched or when the data does not start with 02.
     */
    StringBuilder receiveBuffer = new StringBuilder();

    protected SerialPortFactory serialPortHelper;
    protected SerialPort serialPort;
    protected OutputStream outputStream;
    private InputStream inputStream;
    private ResponseReader responseReader;

    /**
     * One-byte replies written back after a terminal frame is checked: ackFrame when its LRC
     * matches, nackFrame when it does not.
     */
    private static final byte[] ackFrame = {0x06};
    private static final byte[] nackFrame = {0x15};
    /**
     * Set by the first ACK and cleared only by the retry button, so later reply frames pass the
     * gate in onResponseFrame().
     */
    private boolean ackReceived = false;
    private boolean nackReceived = false;
    private int nackCount = 0;
    /**
     * Guards onPaymentApproved() so a repeated approval frame cannot check out twice.
     */
    private boolean paymentDone = false;

    private TextView retryButton;
    private TextView cancelButton;
    private TextView amountView;
    private CancelCountDownTimer cancelTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nets_pay);

        retryButton = findViewById(R.id.retry_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        amountView = findViewById(R.id.tv_amount);

        amountView.setText(CurrencyConfig.currencySymbol + NumberUtils.formatAmount(RamStatic.shared.sellingData.amount));

        // Retry stays disabled while the automatic sends run; the handler or a failure dialog
        // enables it later.
        setRetryEnabled(false);
        // The port opens before the extras are read. The first send only runs from the handler
        // after onCreate returns, so choosePaymentType is set by then.
        openSerialPort();

        if (getIntent() != null && getIntent().getExtras() != null) {
            sdkTicketDeliveryType = (SdkTicketDeliveryType) getIntent().getExtras().getSerializable("deliveryType");
            choosePaymentType = getIntent().getStringExtra("choosePaymentType");
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRetryEnabled(false);
                // Clearing ackReceived before rescheduling lets the final 112 check report a
                // silent terminal again.
                ackReceived = false;
                scheduleRetries();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming finishes with -212, the same result as the countdown running out.
                final DoubleButtonWarningDialog dialog = DoubleButtonWarningDialog.newInstanceWithMsg("Determine cancel the payment?");
                dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        setResult(-212);
                        HysNetsPayActivity.this.finish();
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                });
                dialog.showFromActivity(HysNetsPayActivity.this);
            }
        });

        // 300000 ms is five minutes, with a tick every second to refresh the cancel button text.
        cancelTimer = new CancelCountDownTimer(300000, 1000);
        cancelTimer.start();

        scheduleRetries();
    }

    /**
     * When disabled, the button is drawn at half alpha and ignores clicks.
     */
    private void setRetryEnabled(boolean enabled) {
        if (enabled) {
            retryButton.setAlpha(1f);
            retryButton.setClickable(true);
        } else {
            retryButton.setAlpha(0.5f);
            retryButton.setClickable(false);
        }
    }

    /**
     * Queues three sends followed by one check. Only the check carries arg1 -1, so a terminal that
     * never answers gets three requests before the error dialog appears.
     */
    private void scheduleRetries() {
        // 0ms, 2500ms, 5000ms, 7500ms
        for (int i = 0; i < 4; i++) {
            Message msg = Message.obtain();
            msg.what = 112;
            if (i == 3) {
                msg.arg1 = -1;
            }
            handler.sendMessageDelayed(msg, i * 2500);
        }
    }

    /**
     * Rebuilds the whole request from the current selling amount on every call, so each retry
     * sends the same frame as long as the amount is unchanged.
     */
    private void send() {

        if (choosePaymentType.equals("nets")) {//nets
            sendRequest("nets", String.valueOf(RamStatic.shared.sellingData.amount));
        } else if (choosePaymentType.equals("nets_flash")) {//nets_flash
            sendRequest("nets_flash", String.valueOf(RamStatic.shared.sellingData.amount));
        } else if (choosePaymentType.equals("nets_qr")) {//nets_qr
            sendRequest("nets_qr", String.valueOf(RamStatic.shared.sellingData.amount));
        }  else if (choosePaymentType.equals("cardit_card")) {//cardit_card
            sendRequest("cardit_card", String.valueOf(RamStatic.shared.sellingData.amount));
        }

    }

    /**
     * Builds the request body as hex text in this order: ticket field, channel code, fixed header,
     * type-specific optional fields, the 12-byte amount, a separator and type-specific additional
     * fields. A length prefix goes in front and 03 at the end. The LRC is then XORed over
     * everything from the length through 03, and 02 is put in front before the text is converted
     * to bytes.
     */
    private void sendRequest(String choosePaymentType, String amount) {
        //1、票号和交易通道代码
        String requestTickAndCodeStr = TicketNumber;

        //判断交易类型
        if (choosePaymentType.equalsIgnoreCase("nets")) {//nets

            // nets_qr further down uses this same channel code; the two requests differ only in
            // their optional and additional field blocks.
            requestTickAndCodeStr += netsCode;

        } else if (choosePaymentType.equalsIgnoreCase("nets_flash")) {//nets_flash

            requestTickAndCodeStr += netsFlashCode;

        } else if (choosePaymentType.equalsIgnoreCase("nets_qr")) {//nets_qr

            requestTickAndCodeStr += netsCode;

        } else if (choosePaymentType.equals("cardit_card")) {//cardit_card

            requestTickAndCodeStr += cardCode;

        }


        // Appended for every payment type, right after the channel code.
        requestTickAndCodeStr += "3030301C";

        //2、添加可选参数
        if (choosePaymentType.equalsIgnoreCase("nets")) {//nets

            requestTickAndCodeStr += "5432000230311C34330001301C34300012";

        } else if (choosePaymentType.equalsIgnoreCase("nets_flash")) {//nets_flash

            requestTickAndCodeStr += "34300012";

        } else if (choosePaymentType.equalsIgnoreCase("nets_qr")) {//nets_qr

            requestTickAndCodeStr += "5432000230341C34330001301C34300012";

        } else if (choosePaymentType.equalsIgnoreCase("cardit_card")) {//cardit_card

            requestTickAndCodeStr += "34300012";

        }

        //3、交易金额（输入的）
        requestHexAmountStr = amountToHex(amount);

        Logger.log("XXXXXXOOO....requestHexAmountStr=" + requestHexAmountStr);

        requestTickAndCodeStr += requestHexAmountStr;
        requestTickAndCodeStr += "1C";

        //4、附加字段
        if (choosePaymentType.equalsIgnoreCase("nets")) {//nets

            requestTickAndCodeStr += "343200123030303030303030303030301C48440013313233343536373839303132331C";

        } else if (choosePaymentType.equalsIgnoreCase("nets_flash")) {//nets_flash

            requestTickAndCodeStr += "48340010313233343536373839301C";

        } else if (choosePaymentType.equalsIgnoreCase("nets_qr")) {//nets_qr

            requestTickAndCodeStr += "343200123030303030303030303030301C48440013313233343536373839303132331C";

        } else if (choosePaymentType.equalsIgnoreCase("cardit_card")) {//cardit_card

            requestTickAndCodeStr += "39470010303030303030303030301C48340010313233343536373839301C";

        }

        // Counts only the body bytes, at two hex characters per byte, before the length field, 03,
        // 02 and LRC are added.
        int len = requestTickAndCodeStr.length() / 2;
        String frameLengthSize = String.valueOf(len);

        // Left-pads the decimal byte count to four digits. For example, 57 bytes gives "0057",
        // which hexToBytes later reads as the two bytes 0x00 and 0x57. A count with five or more
        // digits leaves frameLength at its previous value.
        switch (frameLengthSize.length()) {
            case 1:
                frameLength = "000" + frameLengthSize;
                break;
            case 2:
                frameLength = "00" + frameLengthSize;
                break;
            case 3:
                frameLength = "0" + frameLengthSize;
                break;
            case 4:
                frameLength = frameLengthSize;
                break;
            default:

                break;
        }

        //5、组合
        requestTickAndCodeStr = frameLength + requestTickAndCodeStr;

        // 03 closes the body and is part of the LRC input; the 02 added later is not.
        requestTickAndCodeStr += "03";

        byte[] bytes = hexToBytes(requestTickAndCodeStr);

        //6、求出LRC
        String calculateLRC = calculateLrc(bytes);

        Logger.log("XXXXXXOOO....LRC=" + calculateLRC);

        // Full frame: 02, length, body, 03, LRC. The reader expects replies in the same shape.
        String request = "02" + requestTickAndCodeStr + calculateLRC;

        Logger.log("XXXXXXOOO....request=" + request);

        byte[] requestBuffer = hexToBytes(request);

        //发送数据
        write(requestBuffer);
    }


    //收款金额转十六进制
    private String amountToHex(String amount) {
        // Always 12 bytes. The integer part is right-aligned in bytes 0–9 and the fraction goes in
        // bytes 10–11. Positions left unfilled keep 0x30 from zeroAmountBytes. For example, "12.5" puts '1'
        // and '2' at bytes 8–9, '5' at byte 10, and leaves byte 11 as 0x30.
        byte[] amountByte = new byte[12];
        // Starts from the template so unfilled positions keep 0x30.
        for (int i = 0; i < zeroAmountBytes.length; i++) {
            amountByte[i] = zeroAmountBytes[i];
        }

        // A null or empty amount returns the template unchanged.
        if (amount != null && amount.length() > 0) {
            //包含小数点
            if (amount.contains(".")) {
                //小数点前的整数
                String data = amount.substring(0, amount.lastIndexOf("."));

                //填充金额字节数组（除小数）
                fillAmountBytes(amountByte, data);

                //获取当前小数的值,应该从字节数组的末尾两个开始赋值
                String decimalValue = amount.substring(amount.lastIndexOf(".") + 1, amount.length());

                //小数位数的长度
                int decimalLength = decimalValue.length();
                // Only the first two fractional digits are used. For example, "3.456" writes '4'
                // and '5' and drops '6'.
                if (decimalLength == 1) {
                    //从倒数第二位开始赋值
                    amountByte[10] = (byte) (decimalValue.charAt(0));
                } else if (decimalLength > 1) {
                    //从倒数第一位和第二位开始赋值
                    amountByte[10] = (byte) (decimalValue.charAt(0));
                    amountByte[11] = (byte) (decimalValue.charAt(1));
                }
            } else {
                //不包含小数点,直接填充金额字节数组（除小数）
                fillAmountBytes(amountByte, amount);
            }

        }

        //转十六进制
        String hexString = bytesToHexString(amountByte);

        return hexString;
    }

    //根据字符串构造字节数组（除小数）
    private void fillAmountBytes(byte[] amountByte, String data) {
        //字符串长度
        int length = data.length();
        // Walks from the last character so the units digit lands at byte 9. For example, "12345"
        // fills bytes 5 to 9 and leaves bytes 0 to 4 from the template. Characters to the left of
        // the ten rightmost match no branch and are dropped.
        for (int i = length - 1; i > -1; i--) {

            if (i == length - 1) {
                amountByte[9] = (byte) (data.charAt(i));
            } else if (i == length - 2) {
                amountByte[8] = (byte) (data.charAt(i));
            } else if (i == length - 3) {
                amountByte[7] = (byte) (data.charAt(i));
            } else if (i == length - 4) {
                amountByte[6] = (byte) (data.charAt(i));
            } else if (i == length - 5) {
                amountByte[5] = (byte) (data.charAt(i));
            } else if (i == length - 6) {
                amountByte[4] = (byte) (data.charAt(i));
            } else if (i == length - 7) {
                amountByte[3] = (byte) (data.charAt(i));
            } else if (i == length - 8) {
                amountByte[2] = (byte) (data.charAt(i));
            } else if (i == length - 9) {
                amountByte[1] = (byte) (data.charAt(i));
            } else if (i == length - 10) {
                amountByte[0] = (byte) (data.charAt(i));
            }
        }
    }

    /**
     * Holds the four-digit prefix from the most recent sendRequest() and is read right after being
     * set there.
     */
    private String frameLength = "";

    /**
     * Does nothing when no port was opened; write failures are only printed.
     */
    private void write(byte[] buffer) {
        try {
            if (outputStream != null) {
                outputStream.write(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Polls the port every 200 ms and appends each byte as two lowercase hex characters to
     * receiveBuffer. A frame split across several reads is therefore rebuilt before any check sees
     * it.
     */
    private class ResponseReader extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                    // Stops the thread if the port never gave an input stream.
                    if (inputStream == null) return;
                    int size = inputStream.available();
                    if (size > 0) {
                        byte[] byteArr = new byte[size];
                        inputStream.read(byteArr);
                        //循环把接收到的每个字节转为16进制
                        for (byte item : byteArr) {
                            String hexString = Integer.toHexString(item & 0xFF);
                            receiveBuffer.append(hexString.length() == 1 ? "0" + hexString : hexString);
                        }
                        Logger.log("SSSSSSSS....get..piece..." + receiveBuffer.toString());
                        // Matching uses this uppercased copy; the buffer itself keeps its
                        // lowercase text.
                        String replyResult = receiveBuffer.toString().toUpperCase().trim();
                        if (replyResult.length() > 0) {
                            //{ACK}
                            if ("06".equals(replyResult) || "15".equals(replyResult)) {
                                onResponseFrame(replyResult);
                            } else {
                                //02开头
                                if (!replyResult.startsWith("02")) {
                                    Logger.log("XXXXXXOOO....not..start..02..." + receiveBuffer.toString());
                                    receiveBuffer.setLength(0);
                                } else if (replyResult.length() > 4) {
                                    //判断最后一个字节是否是03，或倒数第二个字节是03
                                    String end2E = replyResult.substring(replyResult.length() - 4, replyResult.length() - 2);
                                    if ("03".equals(end2E)) {
                                        onResponseFrame(replyResult);
                                    } else {
                                        String end2 = replyResult.substring(replyResult.length() - 2, replyResult.length());
                                        if ("03".equals(end2)) {
                                            Logger.log("XXXXXXOOO....wait..lrc..." + replyResult);
                                        }
                                    }
                                }
                            }
                        }

                    }
                    Thread.sleep(200);

                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Opens the port named in settings at the configured baud rate. Any failure records a message,
     * and the error dialog is scheduled 600 ms later. The streams and the reader thread are
     * created only when a port object came back.
     */
    private void openSerialPort() {
        try {
            serialPortHelper = new SerialPortFactory();
            serialPort = serialPortHelper.open(SettingsStore.getNetsSerialPort(), baudrate);

        } catch (SecurityException e) {
            errorMessage = "You do not have read/write permission to the serial port";
            Logger.log("You do not have read/write permission to the serial port");
        } catch (IOException e) {
            errorMessage = "The serial port can not be opened for an unknown reason";
            Logger.log("The serial port can not be opened for an unknown reason");
        } catch (InvalidParameterException e) {
            errorMessage = "Please configure your serial port first";
            Logger.log("Please configure your serial port first");
        } catch (Exception e) {
            errorMessage = "exception...";
            Logger.log("exception...");
        } finally {
            // Runs after every outcome but posts 111 only when one of the catch blocks set a
            // message.
            if (errorMessage != null) {
                handler.sendEmptyMessageDelayed(111, 600L);
            }
        }

        if (serialPort != null) {
            outputStream = serialPort.getOutputStream();
            inputStream = serialPort.getInputStream();

            responseReader = new ResponseReader();
            responseReader.start();
        }
    }


    /**
     * Stops the countdown so it cannot finish the activity again, closes the port, and removes
     * pending 112 and 111 messages so no send or dialog runs after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (cancelTimer != null) {
            cancelTimer.cancel();
        }

        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }

        if (outputStream != null) {
            outputStream = null;
        }

        if (handler != null) {
            handler.removeMessages(112);
            handler.removeMessages(111);
        }
    }

    /**
     * Runs on the reader thread. The buffer is cleared before handling, so bytes read after this
     * point start a new frame.
     */
    private void onResponseFrame(String responseString) {
        Logger.log("XXXXXXOOO....response=" + responseString);
        //清空缓存
        receiveBuffer.setLength(0);

        // Handle ACK/NACK first
        handleAckNack(responseString);

        // ackReceived may have been set by an earlier ACK call, which is how a later reply frame
        // reaches validation. A frame that arrives before any ACK is dropped.
        if (ackReceived) {
            // Only validate response if ACK was received
            validateResponseLrc(responseString);
        }
    }

    /**
     * Runs on the UI thread and ignores frames of 39 hex characters or fewer. The last two
     * characters are the sender's LRC, compared with the XOR of everything between the leading 02
     * and the LRC. Characters 30 to 34 and 34 to 38 (bytes 15–16 and 17–18) are read as the
     * function code and the response code.
     */
    private void validateResponseLrc(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.length() > 39) {
                    String responselrchex2 = response.substring(response.length() - 2, response.length());
                    String realdata = response.substring(2, response.length() - 2);
                    byte[] bytesrs = hexToBytes(realdata);
                    String calculateLrc2 = calculateLrc(bytesrs);

                    String functionCode = response.substring(30, 34);
                    String responseCode = response.substring(34, 38);
                    // When the LRC matches, the terminal gets an ACK whatever the response code.
                    // Only "3030" counts as approved; any other code shows a failure dialog and
                    // enables retry.
                    if (responselrchex2.equalsIgnoreCase(calculateLrc2)) {
                        Logger.log("XXXXXXOOO....LRC校验成功" + functionCode + "....responseCode=" + responseCode);
                        write(ackFrame);
                        Logger.log("XXXXXXOOO....request=06");
                        if (responseCode.equals("3030")) {//交易成功
                            onPaymentApproved();
                        } else {
                            Logger.log("XXXXXXOOO....返回码校验失败...functionCode=" + functionCode + "....responseCode=" + responseCode);
                            setRetryEnabled(true);
                            DoubleButtonWarningDialog failDialog = DoubleButtonWarningDialog.newInstanceWithMsg("Payment failure Pls retry");
                            failDialog.setSingleButton(true);
                            failDialog.showFromActivity(HysNetsPayActivity.this);
                        }
                        nackRetryCount = 0;
                    } else {

                        Logger.log("XXXXXXOOO....LRC校验失败....responseCode=" + responseCode + "..LRC1=" + responselrchex2 + "...calculateLRC2=" + calculateLrc2);
                        // When the LRC does not match, a NACK is written. The third mismatch in a
                        // row resets the count, shows a failure dialog and enables retry.
                        write(nackFrame);
                        Logger.log("XXXXXXOOO....request=15");
                        nackRetryCount += 1;
                        if (nackRetryCount == 3) {
                            nackRetryCount = 0;
                            Logger.log("XXXXXXOOO....LRC校验失败次数过多...functionCode=" + functionCode + "....responseCode=" + responseCode);
                            setRetryEnabled(true);
                            DoubleButtonWarningDialog failDialog = DoubleButtonWarningDialog.newInstanceWithMsg("Payment failure Pls retry");
                            failDialog.setSingleButton(true);
                            failDialog.showFromActivity(HysNetsPayActivity.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the reader thread. ACK and NACK both remove pending 112 messages, which cancels the
     * remaining scheduled sends and the final no-ACK check.
     */
    private void handleAckNack(String responseString) {
        if (responseString.equals("06")) {
            Logger.log("XXXXXXOOO....get...ack...ok");
            ackReceived = true;
            handler.removeMessages(112);
        } else if (responseString.equals("15")) {
            // Each NACK queues a resend on the UI handler. The third NACK resets
            // the count and hands control to the user instead.
            handler.removeMessages(112);
            nackReceived = true;
            nackCount++;
            Logger.log("XXXXXXOOO....get...nack...times=" + nackCount);
            if (nackCount == 3) {
                nackCount = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DoubleButtonWarningDialog nackDialog = DoubleButtonWarningDialog.newInstanceWithMsg("Communication Error due to Nack Pls check");
                        nackDialog.setSingleButton(true);
                        nackDialog.showFromActivity(HysNetsPayActivity.this);
                        setRetryEnabled(true);
                    }
                });
            } else {
                // This message keeps the default arg1 of 0, so the handler calls send() right away
                // instead of running the no-ACK check.
                handler.sendEmptyMessage(112);
            }
        }
    }

    /**
     * paymentDone is set before submitting, so a second approval arriving in between does nothing.
     * The checkout happens before RESULT_OK is set and the activity finishes.
     */
    private void onPaymentApproved() {
        if (!paymentDone) {
            paymentDone = true;
            submitPayment();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Records one payment for the full selling amount with fixed method code 58, whichever payment
     * type was chosen. It then copies the cart products, picks a mark number and checks out the
     * ticket session.
     */
    private void submitPayment() {
        List<SdkTicketPayment> payments = new ArrayList<>(1);

        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setAmount(RamStatic.shared.sellingData.amount);
        payment.setPayMethod("NETS");
        payment.setPayMethodCode(58);
        Logger.log("XXXX payment = " + payment.getPayMethod() + ", code = " + payment.getPayMethodCode() + ", amount = " + payment.getAmount());

        payments.add(payment);

        TicketSession ticketSession = new TicketSession(RamStatic.shared.externalOrderUid, RamStatic.shared.sellingData.amount, payments);

        List<Product> products = new ArrayList<>();

        for (Product item : RamStatic.shared.sellingData.resultPlus) {
            products.add(item.deepCopy());
        }

        ticketSession.setProducts(products);

        String showMarkNo = RamStatic.shared.sellingData.modeFlag;
        // The mark number is recomputed only when isNoInputEnabled is false. Otherwise the
        // context's markNo is used as is.
        if (!SettingsLoader.isNoInputEnabled) {
            if (SettingsLoader.isDualScreen) {
                // A stored date equal to today's day string continues today's sequence; otherwise
                // numbering starts at 1. DecimalFormat("00") pads short numbers, so 7 becomes "07"
                // and 123 stays "123".
                long firstDisplayOrder = 1;
                if (RamStatic.snDate != null && DateUtils.getDayString().equals(RamStatic.snDate)) {
                    firstDisplayOrder = RamStatic.snSequence + 1;
                }
                DecimalFormat df = new DecimalFormat("00");
                showMarkNo = df.format(firstDisplayOrder);
                // Function mode 4 puts the start number in front of the number.
                if (SettingsLoader.funMode == 4) {
                    showMarkNo = SettingsLoader.startNumber + showMarkNo;
                }
            } else {
                // Without dual screen, the mark is today's dailySequence when the stored date
                // matches today; otherwise it is the configured minimum mark number.
                int tmpNo = SettingsStore.getMinMarkNo();
                showMarkNo = "" + (RamStatic.snDate != null && DateUtils.getDayString().equals(RamStatic.snDate) ? (long) RamStatic.dailySequence : tmpNo);
            }
        }
        Logger.log("chl", "hys showMarkNo >> " + showMarkNo);
        ticketSession.setMarkNO(showMarkNo);
        ticketSession.setSdkTicketDeliveryType(sdkTicketDeliveryType);
        ticketSession.checkout();
    }

    /**
     * XORs every byte and keeps the low eight bits as two uppercase hex digits. Bytes are signed,
     * so a negative result prints as text such as "FFFFFF8F" and the trim keeps "8F". For example,
     * the bytes 0x01 and 0x03 give "02".
     */
    public String calculateLrc(byte[] bytes) {
        String calculateLRC = "";
        int lrc = 0;
        for (byte b : bytes) {
            lrc ^= b;
        }
        calculateLRC = Integer.toHexString(lrc).toUpperCase();
        if (calculateLRC.length() > 2) {
            calculateLRC = calculateLRC.substring(calculateLRC.length() - 2, calculateLRC.length());
        }
        if (calculateLRC.length() == 1) {
            calculateLRC = "0" + calculateLRC;
        }
        return calculateLRC;
    }

    /**
     * Immersive mode is applied again on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }


    /**
     * Returns lowercase hex, two characters per byte, or null for null or empty input.
     */
    public String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Uppercases the input first because charToByte only looks up uppercase digits. An odd
     * trailing character is ignored, and null or empty input returns null.
     */
    public byte[] hexToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Returns the digit's value from 0 to 15, or -1 for any character outside 0–9 and A–F.
     */
    private byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Five-minute auto-cancel started in onCreate.
     */
    class CancelCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    倒计时总时间
         * @param countDownInterval 间隔时间
         */
        public CancelCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Finishes with -212, the same result as a confirmed cancel.
            setResult(-212);
            HysNetsPayActivity.this.finish();
        }

        /**
         * Shows whole seconds left; for example, 299999 ms displays 299.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            //倒计时
            cancelButton.setText(getString(R.string.customer_pay_qrcode_cancel, millisUntilFinished / 1000 + ""));
        }
    }

}
