/*
 * Serves a fixed array to a wheel widget through WheelAdapter. The count is the array length taken
 * at construction, items render via toString(), and the maximum length is the caller-supplied
 * strLen.
 */
package org.valleLor.client.main.widget;

public class ArrayWheelAdapter<T>  implements WheelAdapter {
    // items
    private T items[];
    // length
    private int len;
    private int strLen = 4;
    
    /**
     * Constructor
     * @param items the items
     * @param strLen the max items length
     */
    public ArrayWheelAdapter(T items[], int strLen) {
        this.items = items;
        this.len = items.length;
        this.strLen = strLen;
    }
    
    public int getItemsCount() {
        return len;
    }
    
    public String getItem(int index) {
        // Indexes outside 0..len-1 return null instead of throwing.
        if (index >= 0 && index < len) {
            return items[index].toString();
        }
        return null;
    }

	@Override
	public int getMaximumLength() {
		return (items != null) ? strLen : strLen + 1;
	}
}
