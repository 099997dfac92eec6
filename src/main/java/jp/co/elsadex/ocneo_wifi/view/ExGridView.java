package jp.co.elsadex.ocneo_wifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.ArrayList;

import jp.co.elsadex.iah.storage_access.item.Photo;

/**
 * 写真リストを保持するGridView
 * Keeps the list its adapter shows, so the scroll listener can map visible cells to photos.
 */
public class ExGridView extends GridView {

	/**
	 * 表示中の写真リスト
	 */
	private ArrayList<Photo> itemList;

	/**
	 * コンストラクタ（レイアウトからの生成用）
	 * @param context	コンテキスト
	 * @param attrs	属性
	 */
	public ExGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 写真リストを取得する
	 * @return	表示中の写真リスト
	 */
	public ArrayList<Photo> getItemList() {
		return itemList;
	}

	/**
	 * 写真リストを設定する
	 * @param itemList	表示する写真リスト
	 */
	public void setItemList(ArrayList<Photo> itemList) {
		this.itemList = itemList;
	}
}
