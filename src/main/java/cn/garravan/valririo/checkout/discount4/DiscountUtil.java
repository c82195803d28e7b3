/*
 * Rounds discount amounts, and splits and merges lists of BasketItemDiscount. Splitting cuts
 * discounts into pieces of quantity 1. Merging folds together discounts of the same product and
 * promotion rule, and merges their basket items through BasketItemUtil.canMergeItems and
 * mergeItemInto, which also removes absorbed items from the calculator's basket list.
 * canMergeDiscounts runs the same item checks as mergeDiscountInto without changing anything, and
 * mergeDiscounts calls it first.
 */
package cn.garravan.valririo.checkout.discount4;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.RoundingType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 折扣工具类
 */
public class DiscountUtil {
	
	/**
	 * 按舍入方式计算折扣金额的舍入差额（原金额减去舍入后金额），金额不大于0时返回0
	 */
	public static BigDecimal roundDiscountAmount(BigDecimal discountAmount,RoundingType roundingType){
		BigDecimal result = BigDecimal.ZERO;
		// Amounts at or below zero skip rounding and give 0.0000.
		if(discountAmount.compareTo(BigDecimal.ZERO)>0){
			//根据四舍五入方式修改折扣金额
			BigDecimal roundingResult = null;
			if(roundingType == RoundingType.ROUNDING_FEN){
				//折扣金额四舍五入
				roundingResult = discountAmount.setScale(2,RoundingMode.HALF_UP);
			}else if(roundingType == RoundingType.ROUNDING_JIAO){
				//角位四舍五入
				roundingResult = discountAmount.setScale(1,RoundingMode.HALF_UP);
			}else if(roundingType == RoundingType.WIPE_ZERO_FEN){
				//分位采用抹零方式
				roundingResult = discountAmount.setScale(1,RoundingMode.FLOOR);
			}else if(roundingType == RoundingType.WIPE_ZERO_JIAO){
				//角位采用抹零方式
				roundingResult = discountAmount.setScale(0,RoundingMode.FLOOR);
			}else if(roundingType == RoundingType.ROUNDING_YUAN){
				//元位四舍五入
				roundingResult = discountAmount.setScale(0,RoundingMode.HALF_UP);
			}else{
				//不处理
				roundingResult = discountAmount;
			}
			// The result is the original amount minus the rounded one, so it is negative when
			// rounding goes up. Example: 3.456 with ROUNDING_FEN rounds to 3.46 and gives -0.0040;
			// with WIPE_ZERO_FEN it floors to 3.4 and gives 0.0560.
			result = discountAmount.subtract(roundingResult);
		}
		
		
		return result.setScale(4,RoundingMode.HALF_EVEN);
	}
	/**
	 * 判断两个规则集合是否等价，规则集合内的所有规则UID相同，则判定为等价
	 * @param	PromotionRuleSet	ruleSet1	规则集合1
	 * @param	PromotionRuleSet	ruleSet2	规则集合2
	 * @return	boolean
	 */
	public static boolean isEquivalent(PromotionRuleSet ruleSet1,PromotionRuleSet ruleSet2){
		return ruleSet1.equalsByUids(ruleSet2);
	}
	/**
	 * 将传入的折扣列表按照折扣数量为1进行拆分
	 * @param	BasketDiscountCalculator	discountCalculator	折扣计算过程主数据
	 * @param	List<BasketItemDiscount>	discountAry		折扣列表
	 * @return	List<BasketItemDiscount>	拆分结果
	 */
	public static List<BasketItemDiscount> splitDiscountsByQuantity(
			BasketDiscountCalculator discountCalculator,
			List<BasketItemDiscount> discountAry) {
		List<BasketItemDiscount> result = new ArrayList<BasketItemDiscount>();
		
		for(BasketItemDiscount discount:discountAry){
			// Only the first basket item's flag is read, so the discount's item list must not be
			// empty; with flag 0 the discount is cut into pieces of 1.
			if(discount.getBasketItems().get(0).getDisableMergeAndSplit()==0){
				// The loop ends only because splitByQuantity lowers the discount's own quantity,
				// and the pieces are added before the remainder. If each split takes off 1,
				// quantity 3 gives three discounts of 1, and 2.5 gives two of 1 plus the original
				// holding 0.5.
				while(discount.getQuantity().compareTo(BigDecimal.ONE)>0){
					BasketItemDiscount discount2 = discount.splitByQuantity(BigDecimal.ONE);
					result.add(discount2);
				}
				result.add(discount);
			}else{
				result.add(discount);
			}
		}
		return result;
	}

	/**
	 * 将传入的折扣列表按照折扣类型进行合并
	 * @param	BasketDiscountCalculator	discountCalculator	折扣计算过程主数据
	 * @param	List<BasketItemDiscount>	discountAry	折扣列表
	 * @return	List<BasketItemDiscount>				合并结果
	 */
	public static List<BasketItemDiscount> mergeDiscounts(
			BasketDiscountCalculator discountCalculator,
			List<BasketItemDiscount> discountAry) {
		List<BasketItemDiscount> result = new ArrayList<BasketItemDiscount>();
		for(BasketItemDiscount discount : discountAry){
			// Each discount first merges its own basket items. It then joins the first kept
			// discount that canMergeDiscounts accepts, or else is kept itself, so the result keeps
			// first-seen order.
			discount.mergeBasketItem();
			boolean canMerged = false;
			for(BasketItemDiscount discount2:result){
				if(DiscountUtil.canMergeDiscounts(discountCalculator,discount2,discount)){
					DiscountUtil.mergeDiscountInto(discountCalculator,discount2,discount);
					canMerged = true;
					break;
				}
			}
			
			if(canMerged==false){
				result.add(discount);
			}
			
			
		}
		
		return result;
	}

	/**
	 * 将源折扣合并入目标折扣中
	 * @param	discountCalculator	折扣计算过程主数据
	 * @param	des		目标折扣
	 * @param	source	源折扣
	 */
	public static void mergeDiscountInto(
			BasketDiscountCalculator discountCalculator,
			BasketItemDiscount des, BasketItemDiscount source) {
		// Indexes des's items by match key. Lines later appended from source are not added to this
		// index, so two source lines with the same unmatched key are both appended.
		Map<String,List<BasketItem>> merged = new HashMap<String,List<BasketItem>>();
		for(BasketItem line:des.getBasketItems()){
			String key = line.getMatchKey();
			List<BasketItem> ary1 = merged.get(key);
			if(ary1==null){
				ary1 = new ArrayList<BasketItem>();
				merged.put(key, ary1);
			}
			ary1.add(line);
		}
		// Walks source from the end while removing from it, so the indexes still to be read stay
		// valid. Each line is merged into the first compatible des item with its key, which also
		// removes it from the calculator's list, or else it is appended to des.
		for(int i = source.getBasketItems().size()-1;i>=0;i--){
			BasketItem line = source.getBasketItems().get(i);
			source.getBasketItems().remove(line);
			List<BasketItem> ary2 = merged.get(line.getMatchKey());
			boolean merged2 = false;
			if(ary2!=null){
			//先尝试合并
			for(BasketItem line2:ary2){
				//先是同批次可合并的项
				if(BasketItemUtil.canMergeItems(discountCalculator,line2,line)){
					BasketItemUtil.mergeItemInto(discountCalculator,line2,line);
					merged2 = true;
					break;
				}
			}
			}
			
			//如果没法合并，直接添加
			if(merged2==false){
				des.getBasketItems().add(line);
			}
			
			
		}
		// Quantities move as a whole: des gains source's quantity, and source is left at zero with
		// no items.
		des.setQuantity(des.getQuantity().add(source.getQuantity()));
		source.setQuantity(BigDecimal.ZERO);
	}

	/**
	 * 判断两个折扣是否能合并
	 * @param	discountCalculator	折扣计算过程主数据
	 * @param	des		目标折扣
	 * @param	source	源折扣
	 * @return	boolean
	 */
	public static boolean canMergeDiscounts(
			BasketDiscountCalculator discountCalculator,
			BasketItemDiscount des, BasketItemDiscount source) {

		//产品或规则不同，则不能合并
		if(des.getProductUid()!=source.getProductUid()){return false;}
		// A different product or promotion rule UID rules out a merge at once.
		if(des.getPromotionRuleUid()!=source.getPromotionRuleUid()){return false;}
		
		Map<String,List<BasketItem>> merged = new HashMap<String,List<BasketItem>>();
		for(BasketItem line:des.getBasketItems()){
			String key = line.getMatchKey();
			List<BasketItem> ary1 = merged.get(key);
			if(ary1==null){
				ary1 = new ArrayList<BasketItem>();
				merged.put(key, ary1);
			}
			ary1.add(line);
		}
		
		// Mirrors mergeDiscountInto's loop without changing anything: every source item needs a
		// same-key des item that canMergeItems accepts, or the result is false. A source with no
		// items passes, and in SPLIT mode any source with items fails, because canMergeItems then
		// always returns false.
		for(int i = source.getBasketItems().size()-1;i>=0;i--){
			BasketItem line = source.getBasketItems().get(i);
			List<BasketItem> ary2 = merged.get(line.getMatchKey());
			boolean merged2 = false;
			if(ary2!=null){//先尝试合并

			for(BasketItem line2:ary2){
				//先是同批次可合并的项
				if(BasketItemUtil.canMergeItems(discountCalculator,line2,line)){
					merged2 = true;
					break;
				}
			}
			}
			
			//有任一项不能合并，则不能合并
			if(merged2==false)return false;
			
		}
		//若能执行到此处,说明可合并
		return true;
	}

}
