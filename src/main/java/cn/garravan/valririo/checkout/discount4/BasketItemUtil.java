/*
 * Collection helpers for lists of BasketItem used during discount calculation: lookup, grouping
 * and summing, parsing text into items, deep cloning that keeps shared DiscountCompositeGroup
 * objects shared, and splitting and merging of items. The split and merge helpers change the
 * BasketDiscountCalculator's own getBasketItems() list as well as returning a result, so items
 * passed to them must belong to that list. mergeItems relies on canMergeItems, which reads the
 * calculator's discount context. DiscountUtil reuses canMergeItems and mergeItemInto when it
 * merges discounts.
 */
package cn.garravan.valririo.checkout.discount4;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.vo.AdditionalPriceItem;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountComposite;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountMergeType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.checkout.vo.ShoppingCardBasis;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物项工具类
 */
public class BasketItemUtil {
	/**
	 * 根据产品UID筛选出第一个匹配的购物项
	 * @param	List<BasketItem>	items	购物项列表
	 * @param	long	productUid	产品UID
	 * @return	BasketItem	对应的购物项
	 */
	public static BasketItem findItemByProductUid(List<BasketItem> items,
			long productUid) {
		// Scans in list order and returns the first item whose product UID equals the given one;
		// returns null when none matches, including for an empty list.
		for(int i = 0;i<items.size();i++){
			BasketItem item = items.get(i);
			if(item.getProductUid()==productUid){
				return item;
			}
			
		}
		return null;
	}
	/**
	 * 根据产品UID筛选出匹配的购物项列表
	 * @param	List<BasketItem>	items	购物项列表
	 * @param	long	productUid	产品UID
	 * @return	List<BasketItem>	对应的购物项
	 */
	public static List<BasketItem> filterItemsByProductUid(
			List<BasketItem> items, long productUid) {
		List<BasketItem> lines = new ArrayList<BasketItem>();
		// Keeps list order, and returns an empty list, never null, when nothing matches.
		for(int i = 0;i<items.size();i++){
			BasketItem item = items.get(i);
			if(item.getProductUid()==productUid){
				lines.add(item);
			}
			
		}
		return lines;
	}
	/**
	 * 根据产品UID按组进行划分购物项
	 * @param	List<BasketItem>	items	购物项列表
	 * @return	Map<Long,List<BasketItem>>	以产品UID为KEY分组后的购物项列表
	 */
	public static Map<Long,List<BasketItem>> groupItemsByProductUid(List<BasketItem> items){
		// Within a group, items keep their input order, but HashMap gives no defined order among
		// the product UID keys. Example: UIDs 5, 7, 5 give {5=[first, third], 7=[second]}.
		HashMap<Long,List<BasketItem>> result = new HashMap<Long,List<BasketItem>>();
		for(BasketItem item : items){
			long uid = item.getProductUid();
			List<BasketItem> itemAry = result.get(uid);
			if(itemAry == null){
				itemAry = new ArrayList<BasketItem>();
				result.put(uid, itemAry);
			}
			itemAry.add(item);
		}
		return result;
		
	}
	/**
	  * 计算购物项列表中销售数量的总和
	 * @param	Collection<BasketItem>	items	购物项列表
	 * @return	BigDecimal	
	 */
	public static BigDecimal sumQuantity(Collection<BasketItem> items) {
		// Starts at zero, so an empty collection sums to 0.
		BigDecimal result = BigDecimal.ZERO;
		for(BasketItem item:items){
			result = result.add(item.getQuantity());
		}
		return result;
	}

	/**
	 * 深度克隆整个购物项列表（包含规则组等对象）
	 * @param	List<BasketItem>	items	购物项列表
	 * @return List<BasketItem>	
	 */
	public static List<BasketItem> cloneItems(List<BasketItem> items){
		List<BasketItem> clonedItems = new ArrayList<BasketItem>();
		// Shared across every item of one call, this maps each original group to its clone. Items
		// that shared a group before cloning therefore share one cloned group afterwards, instead
		// of each getting its own copy.
		HashMap<DiscountCompositeGroup,DiscountCompositeGroup> ruleGroupList = new HashMap<DiscountCompositeGroup,DiscountCompositeGroup>();
		for(BasketItem item:items){
			clonedItems.add(BasketItemUtil.cloneItem(item, ruleGroupList));
		}
		return clonedItems;
	}


	private static BasketItem cloneItem(BasketItem item, Map<DiscountCompositeGroup, DiscountCompositeGroup> ruleGroupList) {
		BasketItem result = item.clone();
		
		{
			// The clone gets a new list filled with clone() copies, so adding to or removing from
			// it leaves the source item's list alone.
			List<AdditionalPriceItem> additionalPriceItems = new ArrayList<AdditionalPriceItem>();
			for(AdditionalPriceItem additionalPriceItem:result.getAdditionalPriceItems()){
				additionalPriceItems.add(additionalPriceItem.clone());
			}
			result.setAdditionalPriceItems(additionalPriceItems);
		}
		
		//考虑到深度折扣组，迁移后，必须将深度折扣组重新定义
		List<DiscountComposite> composites = result.getDiscountComposites();
		// The list taken from the clone is kept in composites only to drive the loop. The clone
		// gets an empty list in its place, so the loop below rebuilds its composites instead of
		// reusing the list that clone() left on it.
		result.setDiscountComposites(new ArrayList<DiscountComposite>());
		
		
		for(DiscountComposite composite:composites){
			DiscountCompositeGroup ruleGroup = composite.getDiscountCompositeGroup();
			DiscountCompositeGroup ruleGroup2 = ruleGroupList.get(ruleGroup);
			// This is the first time the group is met in the current cloneItems call. The group is
			// cloned and the clone is registered before it is filled, so later composites that
			// point at the same group find it in the map.
			if(ruleGroup2==null){
				//得先克隆并注册
				ruleGroup2 = ruleGroup.clone();
				ruleGroupList.put(ruleGroup, ruleGroup2);
				
				//再将集合内的内容克隆
				ruleGroup2.setExpectedRuleItems(new ArrayList<>(ruleGroup2.getExpectedRuleItems()));
				ruleGroup2.setCombinedDiscountModels(new ArrayList<>(ruleGroup2.getCombinedDiscountModels()));
				//将深度集合清零
				ruleGroup2.setDiscountComposites(new ArrayList<DiscountComposite>());
			}
			//重新生成并定义深度折扣关系
			DiscountComposite item1 = composite.clone();
			item1.setDiscountCompositeGroup(ruleGroup2);
			item1.setBasketItem(result);
			item1.bind();
		}
		
		return result;
	}
	
	
	/**
	 * 将购物项内折扣组合分裂出独立的购物项（正确处理深度折扣）
	 * @param	BasketItemDiscountComposite	composite	购物项内的折扣组合
	 * @return	BasketItem	分裂后的购物项生成结果
	 */
	public static BasketItem splitOutComposite(BasketDiscountCalculator discountCalculator,List<BasketItem> journalItems,
			BasketItemDiscountComposite composite) {
		
		// When the composite's quantity covers the whole item, no split happens and the original
		// item comes back. In that case it is the original item that is then removed from
		// journalItems.
		BasketItem result = BasketItemUtil.splitCompositeItem(discountCalculator,composite);
		
		//最后，必须将新产生的购物项从原购物项列表中去掉
		journalItems.remove(result);
		
		return result;
		
		
	}
	/**
	 * 将购物项内折扣组合分裂出独立的购物项（按照组合在购项中的销售数量决定）
	 * @param	BasketDiscountCalculator	discountCalculator	折扣计算上下文数据
	 * @param	BasketItemDiscountComposite	composite	购物项内的组合
	 * @return	BasketItem	分裂后的购物项生成结果
	 */
	public static BasketItem splitCompositeItem(BasketDiscountCalculator discountCalculator,
			BasketItemDiscountComposite composite) {
		//首先生成独立的购物项
		
		BasketItem result = BasketItemUtil.splitItemByQuantity(discountCalculator,
		composite.getBasketItem(),composite.getQuantity());
		
		//应将该组合下的深度折扣进行迁移
		
		for(DiscountComposite deep:composite.getDiscountComposites()){
			// The composite's deep composites are moved onto the returned item; when no split
			// happened, that is the original item.
			result.addDiscountComposite(deep);
		}
		
		return result;
	}

	/**
	 * 将购物项内按照传入的数量进行分裂
	 * @param	BasketDiscountCalculator discountCalculator 折扣计算上下文数据
	 * @param 	BasketItem	item 购物项
	 * @param 	BigDecimal	quantity 分裂数量
	 * @return	BasketItem	分裂后的生成结果(当源购物项数量≤传入数量时，源购物项不进行分裂，直接返回)
	 */
	public static BasketItem splitItemByQuantity(BasketDiscountCalculator discountCalculator,
			BasketItem item, BigDecimal quantity) {
		// No split happens when the requested quantity is at least the item's quantity: the item
		// itself is returned and the calculator's list is not touched. Example: for an item of
		// quantity 3, a request of 3 or 5 returns the same item.
		if(
				quantity==null?null:quantity
				.compareTo(
				item.getQuantity()==null?null:item.getQuantity())>=0){
			return item;
		}
		
		// Otherwise splitByQuantity produces a new item for the requested quantity. It is inserted
		// at item's current index, which places it just before item. The item must therefore be in
		// the calculator's list, because indexOf would give -1 and add would throw.
		BasketItem result = item.splitByQuantity(quantity);
		//拆分出的新项放在原项之前
		discountCalculator.getBasketItems().add(discountCalculator.getBasketItems().indexOf(item),result);
		return result;
	}
	
	/**
	 * 将传入的购物项合并到另一个购物项上
	 * @param	BasketDiscountCalculator	discountCalculator	主数据
	 * @param	BasketItem item1	主项（该项被保留）
	 * @param	BasketItem item2	被合并的项（该项将被去掉）
	 * @return	BasketItem	合并成功的主项
	 */
	public static BasketItem mergeItemInto(BasketDiscountCalculator discountCalculator,
			BasketItem item1, BasketItem item2) {
		// mergeByQuantity folds item2 into item1, and item2 is then removed from the calculator's
		// basket list; item1 stays where it was.
		item1.mergeByQuantity(item2);
		discountCalculator.getBasketItems().remove(item2);
		return item1;
	}
	
	
	/**
	 * 判断两个购物项是否能合并
	 * @param	BasketDiscountCalculator	discountCalculator	主数据
	 * @param	BasketItem	item1	购物项1
	 * @param	BasketItem	item2	购物项2
	 * @return	boolean
	 */
	public static boolean canMergeItems(BasketDiscountCalculator discountCalculator,
			BasketItem item1, BasketItem item2) {
		//必须同批次
		if(!item1.getBatchUid().equals(item2.getBatchUid())){
			//除非能拆分
			if(item1.getDisableMergeAndSplit()==1){
				// Items from different batches can merge only while item1's disable flag is not 1;
				// for items of the same batch the flag is not consulted.
				return false;
			}
			
		}
	
		
		// In SPLIT mode no pair is mergeable, whatever the batches. Example: batches differ, flag
		// 0, mode not SPLIT gives true.
		if(discountCalculator.getDiscountContext().getMergeOrSplitType()==BasketItemDiscountMergeType.SPLIT)
		{return false;}
		//然后就可以合并
		return true;
	}
	/**
	 * 将购物项合并（购物项列表中匹配键相同且可合并的会合并）
	 * @param	BasketDiscountCalculator	discountCalculator	主数据
	 * @param	List<BasketItem>	items	购物项列表
	 * @return	List<BasketItem>	合并后的购物项列表
	 */
	public static List<BasketItem> mergeItems(BasketDiscountCalculator discountCalculator,
			List<BasketItem> items) {
		List<BasketItem> result = new ArrayList<BasketItem>();
		// Holds, for each match key, the items kept so far; a later item is tried only against
		// kept items with the same key.
		Map<String,List<BasketItem>> merged = new HashMap<String,List<BasketItem>>();
		// Iterates over a copy because mergeItemInto removes items from getBasketItems, which may
		// be this same list.
		for(BasketItem line:new ArrayList<BasketItem>(items)){
			String key = line.getMatchKey();
			List<BasketItem> ary1 = merged.get(key);
			if(ary1==null){
				ary1 = new ArrayList<BasketItem>();
				merged.put(key, ary1);
			}
			//先尝试合并
			boolean merged2 = false;
			// The first kept item that canMergeItems accepts absorbs line, and mergeItemInto also
			// drops line from the calculator's list. Kept items are tried in the order they were
			// kept.
			for(BasketItem line2:ary1){
				//先是同批次可合并的项
				if(BasketItemUtil.canMergeItems(discountCalculator,line2,line)){
					BasketItemUtil.mergeItemInto(discountCalculator,line2,line);
					merged2 = true;
					break;
				}
			}
			//如果没法合并，直接添加
			if(merged2==false){
				// An item that no kept item could absorb becomes a kept item, so the result holds
				// the survivors in input order. Example: if A and B share a key and can merge, and
				// C has another key, the result is [A, C] with B folded into A.
				ary1.add(line);
				result.add(line);
			}
			
			
		}
		return result;
	}
	/**
	 * 将字符串解析成购物项列表
	 * @param	String	s	字符串
	 * @return	List<BasketItem>	解析后购物项列表
	 */
	public static List<BasketItem> parseBasketItems(String s) {
		List<BasketItem> result = new ArrayList<BasketItem>();
		if(s==null || s.length()==0)return result;
		// Entries are split on "|" and each entry on ":". The first part is the product UID, the
		// second the quantity, and any further parts are ignored. Example: "12:2|15:1.5" gives two
		// items, UID 12 with quantity 2 and UID 15 with quantity 1.5.
		String[] ary =  s.split("\\|");
		for(String str:ary){
			String[] line =  str.split(":");
			// Entries without a ":" are skipped. A non-numeric UID or quantity makes parseLong or
			// the BigDecimal constructor throw NumberFormatException.
			if(line.length>= 2){
			long productUid = Long.parseLong(line[0]);
			BigDecimal quantity = new BigDecimal(line[1]);
			BasketItem item = new BasketItem();
			// Each parsed item gets its own batch UID from newBatchUid (current milliseconds times
			// 1000000 plus a random number). Items parsed here are therefore normally in different
			// batches, which matters to canMergeItems.
			item.setBatchUid(MoneyUtil.newBatchUid());
			item.setProductUid(productUid);
			item.setQuantity(quantity);
			result.add(item);
			}
		}
		
		return result;
	}
	
	/**
	 * 解析得到产品UID:数量的映射表
	 */
	public static Map<Long,BigDecimal> parseQuantityMap(String s){
		Map<Long,BigDecimal> result = new HashMap<Long,BigDecimal>();
		//各项以"|"分割,每项的字符串是：UID:数量
		if(s==null || s.length()==0)return result;
		String[] ary =  s.split("\\|");
		for(String str:ary){
			String[] line =  str.split(":");
			if(line.length>= 2){
			long productUid = Long.parseLong(line[0]);
			BigDecimal quantity = new BigDecimal(line[1]);
			// The format is the same as in parseBasketItems; a repeated UID keeps its last
			// quantity, so "7:1|7:3" gives {7=3}.
			result.put(productUid, quantity);
			}
		}
		
		return result;
	}
	public static List<Long> listProductUids(List<BasketItem> items) {
		List<Long> productUids = new ArrayList<Long>();
		for(BasketItem item:items){
			// Collects distinct UIDs in first-seen order; contains makes this quadratic in the
			// number of items.
			if(!productUids.contains(item.getProductUid())){
				productUids.add(item.getProductUid());
			}
		}
		return productUids;
	}
	/**
	 * 获取购物项列表中原价金额总和
	 * @param	DiscountMode	mode	使用何种单价
	 * @param	Collection<BasketItem>	items	购物项列表
	 * @return	BigDecimal	
	 */
	public static BigDecimal sumOriginalMoney(DiscountMode mode,Collection<BasketItem> items) {

		// Adds getTotalOriginalMoney(mode) per item, starting from zero, so an empty collection
		// gives 0. The sums below follow the same pattern with a different getter.
		BigDecimal total = BigDecimal.ZERO;
		for(BasketItem item:items){
			total = total.add(item.getTotalOriginalMoney(mode));
		}
		
		return total;
	}
	/**
	 * 获取购物项列表中的金额总和
	 * @param	DiscountMode	mode	使用何种单价
	 * @param	Collection<BasketItem>	items	购物项列表
	 * @return	BigDecimal	
	 */
	public static BigDecimal sumMoney(DiscountMode mode, Collection<BasketItem> items) {
		BigDecimal total = BigDecimal.ZERO;
		for(BasketItem item:items){
			total = total.add(item.getTotalMoney(mode));
		}
		
		return total;
	}

	/**
	 * Same summing as sumMoney but with getTotalMoneyWithTax(mode).
	 */
	public static BigDecimal sumMoneyWithTax(DiscountMode mode, Collection<BasketItem> items) {
		BigDecimal total = BigDecimal.ZERO;
		for(BasketItem item:items){
			total = total.add(item.getTotalMoneyWithTax(mode));
		}
		
		return total;
	}

	/**
	 * 简单地得到购物项列表的销售金额总和(不考虑任何打折)
	 * @param	Collection<BasketItem>	items	购物项列表
	 * @return	BigDecimal	
	 */
	public static BigDecimal sumSellMoney(Collection<BasketItem> items) {
		// Adds getSellMoney(), which takes no mode argument, unlike the mode-based sums.
		BigDecimal total = BigDecimal.ZERO;
		for(BasketItem item:items){
			total = total.add(item.getSellMoney());
		}
		return total;
	}
	/**
	 * 获取购物项列表中折后销售金额总和
	 * @param	Collection<BasketItem>	items	购物项列表
	 * @return	BigDecimal	
	 */
	public static BigDecimal sumSellMoneyAfterDiscount(Collection<BasketItem> items) {
		BigDecimal total = BigDecimal.ZERO;
		for(BasketItem item:items){
			total = total.add(item.getSellMoneyAfterDiscount());
		}
		return total;
	}
	
	/**
	 * Adds getTotalTaxMoney(mode) per item.
	 */
	public static BigDecimal sumTaxMoney(DiscountMode mode,Collection<BasketItem> items) {
		BigDecimal total = BigDecimal.ZERO;
		for(BasketItem item:items){
			total = total.add(item.getTotalTaxMoney(mode));
		}
		return total;
	}
	/**
	 * 根据折扣模式信息挑选适用的购物项列表
	 * @param	Collection<BasketItem>	items	购物项列表
	 * @param	DiscountModel	rule	折扣模式信息
	 * @return	List<BasketItem>	
	 */	
	public static List<BasketItem> filterByDiscountModel(Collection<BasketItem> items, DiscountModel rule) {
		// Passes an empty list of already matched models, so only the rule itself is checked.
		return filterByDiscountModels(items,rule,new ArrayList<DiscountModel>());
	}
	/**
	 * 根据活动信息挑选此规则适用的购物项列表
	 * @param	List<BasketItem>				items			购物项列表
	 * @param	DiscountModel				rule			此次采用的折扣模式信息
	 * @param	List<DiscountModel>		forbiddenRuleList		已匹配到的其它折扣模式列表
	 * @return	List<BasketItem>	
	 */
	public static List<BasketItem> filterByDiscountModels(Collection<BasketItem> items,
			DiscountModel rule,
			List<DiscountModel>	forbiddenRuleList) {
		
		List<BasketItem> result = new ArrayList<BasketItem>();
		for(BasketItem item:items){
			// enjoyDiscountModel decides each item from the rule together with the already matched
			// models, and input order is kept.
			if(item.enjoyDiscountModel(rule,forbiddenRuleList)){
				result.add(item);
			}
		}
		return result;
	}
	/**
	 * 根据折扣模式信息挑选未匹配的购物项列表
	 * @param	List<BasketItem>	items			购物项列表
	 * @param	DiscountModel	forbiddenRule	折扣模式
	 * @return	List<BasketItem>	
	 */
	public static List<BasketItem> filterByExceptDiscountModel(Collection<BasketItem> items,DiscountModel forbiddenRule) {
		List<BasketItem> result = new ArrayList<BasketItem>();
		for(BasketItem item:items){
			// Keeps the items for which enjoyExceptDiscountModel accepts forbiddenRule, in input
			// order.
			if(item.enjoyExceptDiscountModel(forbiddenRule)){
				result.add(item);
			}
		}
		return result;
	}
	/**
	 * 判断折扣模式列表中是否有与给定折扣模式匹配的对象
	 * @param	List<DiscountModel>	otherRuleList		已匹配的其它折扣模式
	 * @param	DiscountModel	rule	折扣模式
	 * @return	boolean
	 */
	public static boolean containsMatchingModel(List<DiscountModel> otherRuleList,DiscountModel rule) {
		// A null list counts as holding no match; otherwise the first model whose isMatch accepts
		// rule ends the scan.
		if(otherRuleList==null)return false;
		for(DiscountModel rule1:otherRuleList){
			if(rule1.isMatch(rule)){return true;}
		}
		return false;
	}
	
	public static List<BasketItem> filterByShoppingCard(List<BasketItem> items,
			ShoppingCard card) {
		List<BasketItem> result = new ArrayList<BasketItem>();
		
		for(BasketItem item:items){
			int matched = 0;
			// An item is kept when any basis of the card has the same category UID. A card with no
			// bases keeps no items.
			for(ShoppingCardBasis basis:card.getShoppingCardBasiss()){
				if(basis.getCategoryUid()==item.getCategoryUid()){matched =1;break;}
			}
			if(matched==1){
				result.add(item);
			}
			
		}
		
		return result;
	}

}
