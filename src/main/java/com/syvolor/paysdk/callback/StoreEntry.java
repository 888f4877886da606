package com.syvolor.paysdk.callback;

public interface StoreEntry
{
    /**
     * 取得存储数据的key对象
     * 
     * @return 存储数据的key对象
     */
    public String getKey();

    /**
     * 取得存储数据的value对象
     * 
     * @return 存储数据的value对象
     */
    public String getValue();

    /**
     * 设定保存的数据内容，成功返回true，失败返回false
     * 
     * @param value
     *            保存的数据内容
     */
    public boolean setValue(String value);
}
