/*
 * Scans barcodes with the camera during stock taking and lists the checks that the current
 * participant has recorded in the current plan. Each decoded code is trimmed and passed to the
 * hosting CheckingModeActivity's searchKeyword. The scanner then pauses and is re-armed one second
 * later. setUserVisibleHint and the resume and pause callbacks start or stop the camera according
 * to page visibility, and the list is refreshed each time the page is shown. When a non-stub
 * hardware value source is set, onViewCreated returns early, and the camera, the list adapter and
 * the cursor are never set up.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode

import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.ProductCheckCursorAdapter
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher
import cn.valririo.www.android_phone_pos.base.BaseFragment
import cn.valririo.www.android_phone_pos.newland.R
import cn.valririo.www.app.RamStatic
import cn.valririo.www.database.ShopDataManager
import cn.valririo.www.database.StockTakingCheckDao
import cn.valririo.www.hardware.device.StubValueSource
import cn.valririo.www.log.Logger
import cn.valririo.www.util.KeyboardUtil
import cn.valririo.www.util.ListUtil
import com.google.zxing.ResultPoint
import com.google.zxing.client.android.BeepManager
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CompoundBarcodeView
import com.journeyapps.barcodescanner.Size

class CameraCheckFragment : BaseFragment() {

    /**
     * Created only on the camera path, so it stays null when a hardware scanner is in use; the
     * scan callback checks for null before beeping.
     */
    private var beepManager: BeepManager? = null
    /**
     * Tracks whether this fragment turned the torch on; toggleTorch flips it and turnOffTorch
     * clears it when the page is hidden.
     */
    private var torchOn = false
    private var productAdapter: ProductCheckCursorAdapter? = null

    /**
     * Set once in onViewCreated; onResume, onPause and setUserVisibleHint skip all camera work
     * while it is true.
     */
    private var useHardwareScanner = false
    /**
     * Last value passed to setUserVisibleHint, so onResume and onPause only touch the camera of
     * the page currently shown.
     */
    private var visibleToUser2 = false

    /**
     * Cursor behind the checked list, replaced on refresh and closed in onDestroyView.
     */
    private var mCursor: Cursor? = null

    private val productCheckDao = StockTakingCheckDao.getInstance()

    private var mHandler: Handler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragemnt_camera_check, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A real hardware scanner replaces the camera, so the camera list is not set up
        useHardwareScanner = RamStatic.valueSource != null && RamStatic.valueSource !is StubValueSource
        // Returning here leaves beepManager, productAdapter and mCursor null and attaches no click
        // listener.
        if (useHardwareScanner) return

        beepManager = BeepManager(activity)

        // Every decoded barcode is delivered to scanCallback until decoding is re-registered or
        // paused.
        view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).decodeContinuous(scanCallback)

        val checkedList = view!!.findViewById<ListView>(R.id.checked_ls)
        checkedList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // The clicked row's id is looked up as a check id; if no check matches, the click
                // does nothing.
                val productCheckList = productCheckDao
                    .queryAllChecks("id=?", arrayOf("" + id))
                if (ListUtil.isNotEmpty(productCheckList)) {
                    val batch = v?.getTag(R.id.batch_no) as? String
                    // A non-empty batch_no tag on the row view means the row is a batch-level
                    // entry, so the matching product batch is opened; otherwise the product itself
                    // is added to the plan.
                    if (!batch.isNullOrEmpty()) {
                        val product = productCheckList[0].convertToProduct()
                        val productBatches = ShopDataManager.getInstance().queryProductBatches(
                            "productUid=? AND batchNo=?",
                            arrayOf(product.sdkProduct.uid.toString(), batch)
                        )
                        // If no batch with this product uid and batch number exists, an error
                        // message is shown instead of opening the screen.
                        if (productBatches.isNotEmpty()) {
                            ActivityLauncher.openMultiCheck(
                                activity,
                                product,
                                -1,
                                productBatches[0],
                                (activity as CheckingModeActivity).stockTakingMode
                            )
                        } else {
                            sendMessage(getString(R.string.product_batch_error))
                        }
                    } else {
                        (activity as CheckingModeActivity).addProductToPlan(productCheckList[0].sdkProduct, true)
                    }
                }
            }
        }

        // Mode 1 lists per-product summaries and any other mode lists per-batch rows; both are
        // filtered by the session's plan uid and participant uid.
        val mode = (activity as CheckingModeActivity).stockTakingMode
        mCursor = if (mode == 1) {
            productCheckDao.queryCheckSummaryCursor(
                "pc.planUid=? AND pc.participantUid=?",
                arrayOf(StockTakingSession.plan.uid.toString(), StockTakingSession.getParticipantUid().toString())
            )
        } else {
            productCheckDao.queryCheckBatchCursor(
                "pc.planUid=? AND pc.participantUid=?",
                arrayOf(StockTakingSession.plan.uid.toString(), StockTakingSession.getParticipantUid().toString())
            )
        }
        // The adapter receives the same mode that chose the query.
        productAdapter = ProductCheckCursorAdapter(activity, mCursor, false)
        productAdapter?.setStockMode(mode)
        checkedList.adapter = productAdapter

        configureCamera()
    }

    override fun onResume() {
        // A hidden page stays paused here and is resumed only when setUserVisibleHint(true)
        // arrives.
        if (!useHardwareScanner && visibleToUser2) {
            view?.findViewById<CompoundBarcodeView>(R.id.barcode_v)?.resume()
        }
        super.onResume()
    }

    override fun onPause() {
        if (!useHardwareScanner && visibleToUser2) {
            view?.findViewById<CompoundBarcodeView>(R.id.barcode_v)?.pause()
        }
        super.onPause()
    }

    /**
     * This can run before the view exists; the camera is then left alone, but visibleToUser2 is
     * still recorded for the later onResume.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logger.info("CameraCheckFragment setUserVisibleHint:$isVisibleToUser")
        visibleToUser2 = isVisibleToUser
        if (!useHardwareScanner && view?.findViewById<CompoundBarcodeView>(R.id.barcode_v) != null) {
            if (isVisibleToUser) {
                // The framing rect is made 4 px smaller than scan_rect_iv in each dimension, e.g.
                // a 600×400 image gives a 596×396 decode area.
                view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).getBarcodeView()
                    .setFramingRectSize(
                        Size(
                            view!!.findViewById<ImageView>(R.id.scan_rect_iv).width - 4,
                            view!!.findViewById<ImageView>(R.id.scan_rect_iv).height - 4
                        )
                    )
                view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).resume()
                // Reloads the list so that checks added while the page was hidden appear.
                refreshCheckedList()
            } else {
                view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).pause()
                // The torch is switched off whenever the page is hidden.
                turnOffTorch()
            }
        }
    }

    override fun onDestroy() {
        if (mHandler != null) {
            mHandler?.removeCallbacksAndMessages(null)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        mCursor?.close()
        mCursor = null
        super.onDestroyView()
    }

    // With more than one camera, force the first camera to be used
    private fun configureCamera() {
        // With one camera or none, the camera settings are left untouched.
        if (KeyboardUtil.getCameraCount() > 1) {
            val cameraSettings = view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).getBarcodeView().getCameraSettings()
            if (cameraSettings.getRequestedCameraId() != 0) {
                cameraSettings.setRequestedCameraId(0)
            }
            // An active preview is paused first, so the new camera id is used when the view is
            // next resumed.
            if (view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).getBarcodeView().isPreviewActive()) {
                view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).pause()
            }
            view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).getBarcodeView().setCameraSettings(cameraSettings)
        }
    }

    /**
     * Runs the same query as onViewCreated, swaps the result into the adapter and scrolls the list
     * back to the top.
     */
    fun refreshCheckedList() {
        val mode = (activity as CheckingModeActivity).stockTakingMode
        mCursor = if (mode == 1) {
            productCheckDao.queryCheckSummaryCursor(
                "pc.planUid=? AND pc.participantUid=?",
                arrayOf(StockTakingSession.plan.uid.toString(), StockTakingSession.getParticipantUid().toString())
            )
        } else {
            productCheckDao.queryCheckBatchCursor(
                "pc.planUid=? AND pc.participantUid=?",
                arrayOf(StockTakingSession.plan.uid.toString(), StockTakingSession.getParticipantUid().toString())
            )
        }
        productAdapter?.changeCursor(mCursor)
        view!!.findViewById<ListView>(R.id.checked_ls).setSelection(0)
    }

    private val scanCallback = object : BarcodeCallback {
        // Kept across scans and starting at 0, so the first scan is always accepted.
        private var lastScanTime = 0L

        override fun barcodeResult(result: BarcodeResult) {
            val now = System.currentTimeMillis()
            // Ignore scans arriving within one second of the previous one
            if (now - lastScanTime > 1000) {
                lastScanTime = now
                // The camera is paused so that no further results arrive while the keyword search
                // runs; postResumeScan restarts it after 1000 ms.
                view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).pause()

                if (beepManager != null) {
                    beepManager?.playBeepSoundAndVibrate()
                }

                val keyCode = result.text.trim()
                (activity as CheckingModeActivity).searchKeyword(keyCode)
                Logger.log("chl", "keyCOde === $keyCode")
                postResumeScan(1000)
            }
        }

        // Intermediate result points are not used.
        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
    }

    private fun postResumeScan(delayMs: Int) {
        view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).postDelayed({
            // This block runs a second later, possibly after the view is gone. view!! throws
            // when there is no view, so the block checks isViewReady first.
            if (isViewReady()) {
                // Decoding is registered again, but the camera resumes only while resumed is true,
                // so a paused fragment stays paused.
                view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).decodeContinuous(scanCallback)
                if ((resumed)) {
                    view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).resume()
                }
            }
        }, delayMs.toLong())
    }

    /**
     * Public entry point that switches the torch and keeps torchOn in step.
     */
    fun toggleTorch() {
        if (torchOn) {
            view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).setTorchOff()
            torchOn = false
        } else {
            view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).setTorchOn()
            torchOn = true
        }
    }

    /**
     * Does nothing when this fragment has not turned the torch on.
     */
    private fun turnOffTorch() {
        if (torchOn) {
            view!!.findViewById<CompoundBarcodeView>(R.id.barcode_v).setTorchOff()
            torchOn = false
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): CameraCheckFragment = CameraCheckFragment()
    }
}
