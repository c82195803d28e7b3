/*
 * Collects the checkout details of an order into one object from three places: extras of the
 * launching intent, the current CheckoutState session, and RamStatic and SettingsLoader state.
 * Each load method fills only its own fields and can be called on its own. The fields keep their
 * defaults until the matching load runs, so callers must load before reading. loadRestaurantTables
 * and loadMarkNo dereference the checkout session with !!, so a session must exist when they are
 * called.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign

import android.content.Intent
import cn.garravan.valririo.sync.entity.SyncUserTicketTag
import cn.valririo.www.app.RamStatic
import cn.valririo.www.app.SettingsLoader
import cn.valririo.www.log.Logger
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum
import cn.valririo.www.manager.HangLog
import cn.valririo.www.settings.SettingsStore
import cn.valririo.www.util.DateUtils
import cn.valririo.www.util.ListUtil
import cn.valririo.www.vo.SdkRestaurantTable
import cn.valririo.www.vo.SdkTicketDeliveryType
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * With a null intent, every intent-backed field keeps its default, because loadFromIntent returns
 * at once.
 */
class WebOrderInfo(private val intent: Intent?) {
    var isFromTakeout: Boolean = false
        private set
    var webOrderNo: String? = null
        private set
    var sourceRemark: String? = null
        private set
    var reservationTime: String? = null
        private set
    /**
     * Stays 0 until loadFromIntent runs. After that it is 1 when the intent has no stockFlowType
     * extra.
     */
    var stockFlowType: Int = 0
        private set
    var warehouseUserName: String? = null
        private set
    var warehouseUserId: Long = 0
        private set
    var orderSource: String? = null
        private set
    var shippingFee: BigDecimal? = null
        private set
    //默认值
    var sdkTicketDeliveryType: SdkTicketDeliveryType =
        SdkTicketDeliveryTypeEnum.NULL.sdkTicketDeliveryType
        private set

    /**
     * Unlike the other fields, this one has a public setter, and nothing in this class assigns it.
     */
    var couponFee: BigDecimal? = null
    var markNo: String? = null
        private set

    /**
     * Cleared at the start of each loadRestaurantTables call, so repeated loads do not duplicate
     * tables.
     */
    val restaurantTables = ArrayList<SdkRestaurantTable>()

    val userTicketTags = ArrayList<SyncUserTicketTag>()

    var ticketIds: MutableList<Long>? = null
        private set

    fun loadFromIntent() {
        if (intent == null) return

        this.isFromTakeout = intent.getBooleanExtra("isFromTakeout", false)
        this.webOrderNo = intent.getStringExtra("webOrderNo")
        this.sourceRemark = intent.getStringExtra("sourceRemark")
        this.reservationTime = intent.getStringExtra("webReservationTime")
        this.stockFlowType = intent.getIntExtra("stockFlowType", 1)
        this.warehouseUserName = intent.getStringExtra("warehouseUserName")
        this.warehouseUserId = intent.getLongExtra("warehouseUserId", 0)
        this.orderSource = intent.getStringExtra("orderSource")
        this.shippingFee = intent.getSerializableExtra("shippingFee") as? BigDecimal

        // Keeps the NULL enum default unless the extra holds an SdkTicketDeliveryType.
        val deliveryType = intent.getSerializableExtra("webDeliveryType") as? SdkTicketDeliveryType
        if (deliveryType != null) {
            this.sdkTicketDeliveryType = deliveryType
        }
    }

    fun loadRestaurantTables() {
        restaurantTables.clear()

        val session = CheckoutState.getCheckoutSession()
        if (ListUtil.isNotEmpty(session!!.sdkRestaurantTables)) {
            // Clones each session table. If cloning throws CloneNotSupportedException, the
            // original object is added instead, so the list always ends up with one entry per
            // session table.
            for (table in CheckoutState.getCheckoutSession()!!.sdkRestaurantTables) {
                try {
                    val newTable = table.clone() as SdkRestaurantTable
                    restaurantTables.add(newTable)
                } catch (e: CloneNotSupportedException) {
                    e.printStackTrace()
                    restaurantTables.add(table)
                }
            }
        }
    }

    fun loadMarkNo() {
        var display: String

        // A non-null modeFlag other than "0" is used as the mark number as it stands, and the
        // numbering below is skipped.
        if (CheckoutState.getCheckoutSession()!!.modeFlag != null && CheckoutState.getCheckoutSession()!!.modeFlag != "0") {
            markNo = CheckoutState.getCheckoutSession()!!.modeFlag
            Logger.log("chl", "markNo == $markNo")
            return
        }
        // pad端的取号逻辑
        if (SettingsLoader.isDualScreen) {
            // Continues from lastMarkNo when markNoDate is today, otherwise restarts at 1. E.g.
            // lastMarkNo 7 on the same day gives 8, shown as "08" when funMode is 4, else
            // "0008".
            val i = if ((RamStatic.snDate != null) && (DateUtils.getDayString() == RamStatic.snDate)) RamStatic.snSequence + 1 else 1

            display = if (SettingsLoader.funMode == 4) DecimalFormat("00").format(i.toLong()) else DecimalFormat("0000").format(i.toLong())
        } else {
            // On the single-screen path, the value is RamStatic.dailySequence when snDate is
            // today, and otherwise SettingsStore.getMinMarkNo. Unlike the dual-screen path, it is
            // not incremented or zero-padded.
            val markNo = SettingsStore.getMinMarkNo()
            display = if ((RamStatic.snDate != null) && (DateUtils.getDayString() == RamStatic.snDate)) RamStatic.dailySequence.toString() else markNo.toString() + ""
        }

        // The local markNo declared in the else branch shadows the property only inside that
        // block, so this line sets the property.
        markNo = display
        Logger.log("chl", "phone showMarkNo >> $display")
    }

    fun loadTicketIds() {
        // Replaces the list on each call with whatever HangLog.getHangOrderTempUids returns for
        // RamStatic.shared.hangReceipts.
        this.ticketIds = HangLog.getHangOrderTempUids(RamStatic.shared.hangReceipts)
    }
}
