/*
 * Works out, stages and stores the unpacking of case products, where one case product opens into a
 * set number of item units and a case may itself come from an outer, larger product.
 * calculateUnpack trial-computes the unpack against the product objects it is given. When direct
 * case stock is short, it climbs one level to an outer product. It then changes their stock in
 * memory, writes one local unpack record per rule used and returns the new stock figures.
 * logUnpackResults passes such figures to the local product table, and submitUnpackRequest posts
 * one unpack record to the server.
 */
package cn.valririo.www.customer;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.UnpackRecordDao;
import cn.valririo.www.database.CaseProductItemDao;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组合商品尝试拆箱
 */
public class CaseProductUnpacker {

    /**
     * 提交拆箱请求
     */
    public static void submitUnpackRequest(SdkCaseProductRequest request, Integer tag, ApiCallback callback) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "/pos/v1/product/unPackByNeedStock");
        // The defaults are copied into a new map, so the per-request fields never change the
        // shared default parameters.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("unPackUid", request.getUnPackUid());
        params.put("caseItemProductUid", request.getCaseItemProductUid());
        params.put("atLeastNeedCaseItemProductStock", request.getAtLeastNeedCaseItemProductStock());
        params.put("createTime", request.getCreateTime());
        params.put("caseProductItemRuleUId", request.getCaseProductItemRuleUId());
        // The reply is parsed as an array of stock results, the same type that calculateUnpack
        // returns and logUnpackResults takes.
        ApiClient.post(url, RequestQueue.getInstance(), params, SdkCaseProductResponse[].class, tag, callback);
    }

    /**
     * 记录拆箱结果到本地
     */
    public static void logUnpackResults(List<SdkCaseProductResponse> responses) {
        // An empty list does nothing; each entry passes one product's new stock to the product
        // table by its uid.
        for (SdkCaseProductResponse response : responses) {
            long productUid = response.getProductUid();
            BigDecimal stock = response.getStock();
            int affected = ProductDb.getInstance().updateStock(productUid, stock);
            // Logs true when at least one row was changed and false when no row matched.
            Logger.info("chl", "case result = " + (affected > 0));
        }
    }

    /**
     * 本地试算拆箱结果
     * needQty是需要的数量
     * activeProduct是尝试进行拆箱操作的商品
     * caseProductItemForRetail是activeProduct拆成orderProductNeedQty的拆箱规则
     *
     * 以此数据为基础，自动组装预拆箱请求
     *
     * @return null表示失败（已提示错误信息）；否则为拆箱后各商品的库存
     */
    public static List<SdkCaseProductResponse> calculateUnpack(SdkProduct outerProduct,
            SdkProduct activeProduct, Product orderProductNeedQty,
            BigDecimal needQty, SdkCaseProductItemForRetail caseProductItemForRetail,
            SdkCaseProductItemForRetail outerRuleForInner) {
        // The number of order-product units that one case of activeProduct yields under this rule;
        // if this is zero, divideAndRemainder throws ArithmeticException.
        BigDecimal itemsPerCase = caseProductItemForRetail.getCaseItemProductQuantity();
        BigDecimal orderProductStock = orderProductNeedQty.getSdkProduct().getStock();
        BigDecimal activeProductStock = activeProduct.getStock();

        //需要拆箱的商品数量，减去库存数量是需要拆开组合商品的另一部分
        BigDecimal shortfall = needQty.subtract(orderProductStock);

        //需要的组合商品的箱数
        BigDecimal[] divideAndRemainder = shortfall.divideAndRemainder(itemsPerCase);

        // The quotient is rounded up to whole cases below: need 25, stock 5 and 6 per case give a
        // shortfall of 20, and 20 / 6 = 3 remainder 2, so 4 cases.
        BigDecimal mid = divideAndRemainder[0];
        Logger.info("chl", "mid商 === " + mid);
        Logger.info("chl", "mid余数 === " + divideAndRemainder[1]);
        if (divideAndRemainder[1].compareTo(BigDecimal.ZERO) > 0) {
            mid = mid.add(BigDecimal.ONE);
        }

        Logger.info("chl", "mid拆箱数 === " + mid);

        //需要的组合商品箱数比现有库存多，需要尝试进行二层逻辑寻找，找不到规则失败
        if (mid.compareTo(activeProductStock) > 0) {

            //尝试根据当前的 outerRuleForInner 是否为null来进行该层逻辑的分析
            if (outerRuleForInner == null) {
                //如果为null，那么尝试查询一次该小拆商品是否有唯一的规则
                List<SdkCaseProductItemForRetail> caseProductItemForRetails = CaseProductItemDao.getInstance().query("caseItemProductUid=?", new String[]{"" + caseProductItemForRetail.getCaseProductUid()});
                // An outer rule is taken only when exactly one rule lists this case product as its
                // item; none or several leaves it null, which ends in the missing-rule message.
                if (caseProductItemForRetails.size() == 1) {
                    outerRuleForInner = caseProductItemForRetails.get(0);
                }
            }

            //有上一级规则，可以开始第二次尝试逻辑，递归开始
            if (outerRuleForInner != null) {
                //若找到该商品
                SdkProduct activatedOuterProduct = ProductDb.getInstance().getEnabledProductByUid(outerRuleForInner.getCaseProductUid());
                // These failures return before any stock is changed.
                if (activatedOuterProduct == null) {
                    RequestQueue.getInstance().sendMessage("商品拆箱，大件商品不存在");
                    return null;
                } else if (activatedOuterProduct.getStock().compareTo(BigDecimal.ZERO) <= 0) {
                    RequestQueue.getInstance().sendMessage("商品拆箱，大件商品库存不足");
                    return null;
                }

                //上一级规则下拆箱数量
                BigDecimal casesPerOuterUnit = outerRuleForInner.getCaseItemProductQuantity();
                // Only the cases missing beyond current case stock are opened from the outer
                // product, again rounded up: 4 cases needed, 1 in stock and 2 cases per outer unit
                // give 3 / 2 = 1 remainder 1, so 2 outer units.
                BigDecimal[] outerDivideAndRemainder = mid.subtract(activeProductStock).divideAndRemainder(casesPerOuterUnit);

                BigDecimal big = outerDivideAndRemainder[0];
                Logger.info("chl", "big商 === " + big);
                Logger.info("chl", "big余数 === " + outerDivideAndRemainder[1]);
                if (outerDivideAndRemainder[1].compareTo(BigDecimal.ZERO) > 0) {
                    big = big.add(BigDecimal.ONE);
                }

                Logger.info("chl", "big拆箱数 === " + big);


                //大件商品库存不足以拆出所需数量
                if (big.compareTo(activatedOuterProduct.getStock()) > 0) {
                    RequestQueue.getInstance().sendMessage("商品拆箱，大件商品不存在");
                    return null;
                } else {
                    // Stock is changed on the passed objects themselves, so the caller sees the
                    // new figures; in the example, case stock becomes 1 + 2 × 2 = 5.
                    activatedOuterProduct.setStock(activatedOuterProduct.getStock().subtract(big));
                    // The recursive call passes the outer product and its rule, so the lookup
                    // above is skipped; since big × casesPerOuterUnit covers the missing cases and
                    // needQty and order stock are unchanged, mid is the same and the second call
                    // takes the direct branch once.
                    activeProduct.setStock(activeProductStock.add(big.multiply(casesPerOuterUnit)));

                    //重新计算商品组合结构
                    return calculateUnpack(activatedOuterProduct,
                            activeProduct,
                            orderProductNeedQty,
                            needQty, caseProductItemForRetail, outerRuleForInner);
                }
            } else {
                // Reached when no outer rule was passed in and the lookup did not find exactly
                // one.
                RequestQueue.getInstance().sendMessage("商品拆箱规则不存在");
                return null;
            }
        } else {
            //直接组装拆箱请求
            activeProduct.setStock(activeProductStock.subtract(mid));

            // In the example, case stock drops from 5 to 1 and the order product rises from 5 to 5
            // + 4 × 6 = 29.
            SdkProduct orderSdkProduct = orderProductNeedQty.getSdkProduct();

            //原来库存上 + 拆箱数量组合商品
            orderSdkProduct.setStock(orderProductStock.add(mid.multiply(itemsPerCase)));

            // Holds the order product, then the case product, then outerProduct when it is not
            // null, so the list may grow past its initial capacity of two.
            List<SdkCaseProductResponse> responses = new ArrayList<>(2);

            SdkCaseProductResponse orderItemResponse = new SdkCaseProductResponse();
            orderItemResponse.setProductUid(orderProductNeedQty.getSdkProduct().getUid());
            // Stock was updated just above, so this reports the figure after unpacking.
            orderItemResponse.setStock(orderProductNeedQty.getSdkProduct().getStock());
            responses.add(orderItemResponse);

            SdkCaseProductResponse activeProductResponse = new SdkCaseProductResponse();
            activeProductResponse.setProductUid(activeProduct.getUid());
            activeProductResponse.setStock(activeProduct.getStock());

            responses.add(activeProductResponse);

            if (outerProduct != null) {
                SdkCaseProductResponse outerProductResponse = new SdkCaseProductResponse();
                outerProductResponse.setProductUid(outerProduct.getUid());
                outerProductResponse.setStock(outerProduct.getStock());

                responses.add(outerProductResponse);
            }

            // One local record is written for the inner rule with the order product as its item
            // and a minimum needed stock of zero.
            SdkCaseProductRequest caseProductRequest = new SdkCaseProductRequest();
            caseProductRequest.setUnPackUid(NumberUtils.generateTimestampId());
            caseProductRequest.setCaseItemProductUid(orderProductNeedQty.getSdkProduct().getUid());
            caseProductRequest.setCaseProductItemRuleUId(caseProductItemForRetail.getUid());
            caseProductRequest.setAtLeastNeedCaseItemProductStock(BigDecimal.ZERO);
            caseProductRequest.setCreateTime(DateUtils.getDateTimeString());
            UnpackRecordDao.getInstance().insert(caseProductRequest);

            // A second record, written only when an outer rule is present, names the case product
            // as the item of the outer rule, so a two-level unpack is stored as two records.
            if (outerRuleForInner != null) {
                SdkCaseProductRequest outerCaseProductRequest = new SdkCaseProductRequest();
                outerCaseProductRequest.setUnPackUid(NumberUtils.generateTimestampId());
                outerCaseProductRequest.setCaseItemProductUid(activeProduct.getUid());
                outerCaseProductRequest.setCaseProductItemRuleUId(outerRuleForInner.getUid());
                outerCaseProductRequest.setAtLeastNeedCaseItemProductStock(BigDecimal.ZERO);
                outerCaseProductRequest.setCreateTime(DateUtils.getDateTimeString());
                UnpackRecordDao.getInstance().insert(outerCaseProductRequest);
            }

            // The product table is not touched here; the returned figures reach it only through
            // logUnpackResults.
            return responses;
        }
    }
}
