/*
 * Holds the item catalogue and the player's bag. The catalogue is a set of parallel static arrays
 * loaded lazily from /data/item.txt, one row per line. getItemNumberIndex maps an item number to
 * its row, and every price, range, target and effect lookup goes through it, so each lookup loads
 * the catalogue first if needed. Item instances are bag entries carrying a number and an amount.
 * The static bag helpers add, merge, count and remove them in GameData.itemsInBag by replacing the
 * array rather than resizing it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Item implements Sortable{
	/**
	 * Amount held in this bag entry; amount_battleUse is only zeroed by two constructors here.
	 */
	int amount, amount_battleUse;
	
	/**
	 * Catalogue columns are parallel: index i of every static array describes the item whose
	 * number is itemNumbers[i].
	 */
	static byte   itemRunOut[];
	public static int[] itemBuyPrice;
	public static int[] itemSellPrice;//各种价格
	
	static byte   itemType[]; //物品的类型
	public static int[][]  useType; //物品做用哪些属性哪些数值
	static private byte[] itemTarget; //物品的使用对象：0：友。1：敌
	static byte[] battleItem; //一列：可否在战斗中使用(0：不能。1：能)
	static String[] itemNote; //物品的介绍
	static String[] itemLib; //物品的名称
	static private byte[] itemRange; //物品的影响范围
	static byte[][] itemIcon; //物品的Icon编号：一行:1 图标编号
		                  //一行:2	第n块图块
	static short[] itemNumbers; //物品的编号
	
	/**
	 * Taken from Equip.getMaxId() at construction and not written by save.
	 */
	private int id;
	short number; //物品的编号
	
	public Item() {
		id=Equip.getMaxId();
		amount=amount_battleUse=0;
	}

	public Item(int num) {
		readItemData();
		number = (short)num;
		id=Equip.getMaxId();
		amount=amount_battleUse=0;
	}
	public Item(int num, int amount){
		readItemData();
		number = (short)num;
		id=Equip.getMaxId();
		this.amount=amount;
	}
	
	/**
	 * Loads only while itemLib is null, so repeat calls return at once. clearData runs first
	 * because every column is built by appending. If the file yields no lines nothing is set, and
	 * the next call tries again.
	 */
	public static void readItemData() { //编号|名称|icon|物品类型|使用后作用|使用对象|战斗中|影响范围|用完|买价|卖价|介绍
	    if (itemLib == null) {
	    	String   itemNumberStr[][] = Tools.getStrLineArrEx2(Tools.readUTFFile("/data/item.txt"),
	    			"item:","end",null,"\t");
	    	if(itemNumberStr!=null){
				clearData();
				for (short i=0; i<itemNumberStr.length; i++) {
					itemNumbers=Tools.addToShortArr(itemNumbers, Tools.str2short(itemNumberStr[i][0]));
					itemLib=Tools.addToStrArr(itemLib, itemNumberStr[i][1]);
					itemIcon=Tools.addToByteArr2(itemIcon, Tools.splitStrToByteArr(itemNumberStr[i][2],","));
					itemType=Tools.addToByteArr(itemType, Tools.str2byte(itemNumberStr[i][3]));
					useType=Tools.addToIntArr2(useType,Tools.splitStrToIntArr(itemNumberStr[i][4], ","));
					itemTarget=Tools.addToByteArr(itemTarget, Tools.str2byte(itemNumberStr[i][5]));
					battleItem=Tools.addToByteArr(battleItem, Tools.str2byte(itemNumberStr[i][6]));
					itemRange=Tools.addToByteArr(itemRange, Tools.str2byte(itemNumberStr[i][7]));
					itemRunOut=Tools.addToByteArr(itemRunOut, Tools.str2byte(itemNumberStr[i][8]));
					itemBuyPrice=Tools.addToIntArr(itemBuyPrice,Tools.str2int(itemNumberStr[i][9]));
					itemSellPrice=Tools.addToIntArr(itemSellPrice,Tools.str2int(itemNumberStr[i][10]));
					itemNote=Tools.addToStrArr(itemNote,itemNumberStr[i][11]);
				}
	    	}
		}
	}
	/**
	 * 获取编号对应的index
	 * @param itemNumber
	 * @return
	 */
	public static short getItemNumberIndex(int itemNumber){
		// Linear search returning -1 when itemNumber is zero or negative, the catalogue is empty,
		// or no row matches; callers test index>=0 before using it.
		short index=-1; readItemData();
		for (int i = 0; itemNumber > 0 && itemNumbers != null
				&& i < itemNumbers.length; i++) {
			if (itemNumbers[i] == itemNumber) {
				index = (short) i;
				break;
			}
		}
		return index;
	}
	
	public static int getPrice_Buy(int equipNum){
		int price=0;
		short index = getItemNumberIndex(equipNum);
		if(index>=0){
			price=Item.itemBuyPrice[index];
			if(SceneCanvas.self.game.battle!=null){
				// The battle surcharge uses integer maths: a price of 55 becomes 55 + 1100/100 =
				// 66.
				price += ((price*20)/100)/*add 20%*/;
			}
		}
		return price;
	}
	public int getPrice_Sell(){
		int price=0;
		short index = getItemNumberIndex(number);
		if(index>=0){
			price=Item.itemSellPrice[index];
			// With SmsPan.addSellPrice a sell price of 55 becomes 55 + 27 = 82.
			if(SmsPan.addSellPrice)price+=price/2; //加价:卖价的50%
		}
		return price;
	}
	
	public void save(DataOutputStream dos) {
		try {
			dos.writeShort(number);
			dos.writeInt(amount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void load(DataInputStream dis) {
		try {
			// Reads only the int amount; the short number that save writes first is not read here.
			amount = dis.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void addItemToBag(int num, int amount){  
		readItemData();
		Item item = new Item(num, amount); addItemToBag(item);
	}
	public static void addItemToBag(Item item){
		if (item!=null) {
			// Numbers missing from the catalogue are dropped without touching the bag.
			short index=getItemNumberIndex(item.number)  ;
			if(index>=0){
				if (GameData.itemsInBag != null) {
					boolean found = false;
					for (int i = 0; GameData.itemsInBag != null
							&& i < GameData.itemsInBag.length; i++) {
						// An existing entry with the same number absorbs the amount; only a new
						// entry causes a re-sort by getSortValue.
						if (GameData.itemsInBag[i].number == item.number) {
							GameData.itemsInBag[i].amount += item.amount;
							found=true ;
							break;
						}
					}
					if(!found){
						GameData.itemsInBag = addToItemArr(GameData.itemsInBag, item); //加到包裹里
						GameData.itemsInBag=(Item[])Tools.sort(GameData.itemsInBag,0);
					}
				} else {
					// An empty bag becomes a one-element array and needs no sort.
					GameData.itemsInBag = addToItemArr(GameData.itemsInBag, item);
				}
			}
		}
	}
	
	/**
	 * Returns a new array one longer with add at the end, leaving arr itself unchanged.
	 */
	public static Item[] addToItemArr(Item[] arr,Item add){
		Item[] tmp=null;
		if (arr == null) {
			tmp = new Item[1]; tmp[0]=add;
		} else {
			tmp = new Item[arr.length + 1];
			System.arraycopy(arr, 0, tmp, 0, arr.length);
			tmp[tmp.length - 1] = add;
		}
		return tmp;
	}
	
	/**
	 * 从包裹里  减少  移除 物品
	 * 
	 * @param removeItemNum
	 *            物品编号
	 * @param removeCount
	 *            多少个
	 */
	public static void removeItem(int removeItemNum, int removeCount) {
		if (GameData.itemsInBag != null) {
			for (short i = 0; removeCount > 0 && i < GameData.itemsInBag.length; i++) {
				// Every entry with this number loses removeCount, stopping at zero rather than
				// going negative.
				if (GameData.itemsInBag[i].number == removeItemNum) {
					if (GameData.itemsInBag[i].amount > removeCount) {
						GameData.itemsInBag[i].amount -= removeCount;
					}else{
						GameData.itemsInBag[i].amount = 0;
					}
				}
			}
			// Zero entries are dropped walking backwards, because each removal shifts later
			// entries down and a forward walk would skip one.
			for (int i = GameData.itemsInBag.length - 1; i >= 0; i--) {
				if (GameData.itemsInBag[i].amount <= 0) { //移除所有减少到0的道具
					GameData.itemsInBag=Item.removeOneFromItemArr(GameData.itemsInBag,i);
				}
			}
		}
	}
	public static void removeItem(Item removeItem, int removeCount) {
		if (GameData.itemsInBag != null) {
			for (short i = 0; removeCount>0 && i < GameData.itemsInBag.length; i++) {
				if (GameData.itemsInBag[i].number == removeItem.number) {
					if (GameData.itemsInBag[i].amount > removeCount) {
						GameData.itemsInBag[i].amount -=removeCount;
					}else{
						GameData.itemsInBag[i].amount = 0;
					}
				}
			}
			for (int i = GameData.itemsInBag.length - 1; i >= 0; i--) {
				if (GameData.itemsInBag[i].amount <= 0) { //移除所有减少到0的道具
					GameData.itemsInBag=Item.removeOneFromItemArr(GameData.itemsInBag,i);
				}
			}
		}
	}
	
	/**
	 * 从包裹里移除物品
	 * 
	 * @param removeItemNum
	 *            物品编号
	 */
	public static void removeItem(int removeItemNum) {
		// Removes the first entry with this number outright, whatever its amount.
		for (short i=0; GameData.itemsInBag != null && i<GameData.itemsInBag.length; i++) {
			if (GameData.itemsInBag[i].number==removeItemNum) {
				GameData.itemsInBag = removeOneFromItemArr(GameData.itemsInBag, i);
				break;
			}
		}
	}
	public static void removeItem(Item removeItem) {
		for (short i=0; i<GameData.itemsInBag.length; i++) {
			if (GameData.itemsInBag[i].number==removeItem.number) {
				GameData.itemsInBag = removeOneFromItemArr(GameData.itemsInBag, i);
				break;
			}
		}
	}

	/**
	 * Shifts the entries after removeIndex down inside arr itself, then copies all but the last
	 * into a new array. A null or one-element input yields null, so an emptied bag is null rather
	 * than zero-length.
	 */
	public static Item[] removeOneFromItemArr(Item[] arr, int removeIndex){
		if (arr != null&&arr.length!=1) {
			for (int i=removeIndex; i<arr.length-1; i++) {
				arr[i] = arr[i+1];
			}
			Item[] tmp= new Item[arr.length-1];
			System.arraycopy(arr, 0, tmp, 0, arr.length-1);
			return tmp;
		}
		return (Item[])null;
	}
	
	/**
	 * 获取指定物品的数量
	 * 
	 * @param itemNum
	 * @return 0：没有该物品
	 */
	public static short getItemCount(int itemNum) {
		short itemCount = 0;
		// Sums the amounts of every matching entry, skipping null slots; the result is 0 for a
		// null bag or no match.
		for (short i = 0; GameData.itemsInBag != null
				&& i < GameData.itemsInBag.length; i++) {
			if (GameData.itemsInBag[i]!=null&&GameData.itemsInBag[i].number == itemNum){
				itemCount += GameData.itemsInBag[i].amount;
			}
		}
		return itemCount;
	}
	/**获取包裹里物品的种类数，不包括类型4和类型7*/
	public static short getItemSum(){
		short sum=0;
		for (short i = 0; GameData.itemsInBag != null
				&& i < GameData.itemsInBag.length; i++) {
			// Entries whose number is not in the catalogue are not counted.
			short itemNumberIndex = getItemNumberIndex(GameData.itemsInBag[i].number);
			if (itemNumberIndex>=0&&Item.itemType[itemNumberIndex]!=4
					&&Item.itemType[itemNumberIndex]!=7) { //排除装备类型
				sum++;
			}
		}
		return sum;
	}
	
	/**
	 * Nulling itemLib here also makes the next readItemData reload the file.
	 */
	public static void clearData(){
		itemNumbers=null; itemSellPrice=null; itemBuyPrice=null;
		itemNote=null; itemLib=null; itemRunOut=null; itemRange=null; 
		battleItem=null; itemTarget=null; itemType=null; useType=null; itemIcon=null;
	}
	
	public short getSortValue() {
		return number;
	}
	public static byte getRange(int number){
		short itemNumberIndex = getItemNumberIndex(number);
		// Unknown numbers give range 0 and target 0, and getUseType gives null.
		return itemNumberIndex>=0? itemRange[itemNumberIndex] : 0;
	}
	public static byte getTarget(int number){
		short itemNumberIndex = getItemNumberIndex(number);
		return itemNumberIndex>=0?itemTarget[itemNumberIndex]:0;
	}
	public static int[] getUseType(int number){
		short itemNumberIndex = getItemNumberIndex(number);
		return itemNumberIndex>=0?useType[itemNumberIndex]:null;
	}
}
