/*
 * Gives entities a deep copy by serializing the object to an in-memory byte array and reading it
 * back. clone is routed to the same copy.
 */
package com.v.service.lib.base.entity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Entity 的基类，可根据需要在这里添加额外的公共字段例如timestamp 用于本地数据库的维护
 * 这个类采用序列化的方式实现Entity的深度拷贝，可通过子类重写clone()方法改为直接赋值的拷贝方式以提升性能。
 */
public abstract class BaseEntity<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	protected Object clone() {
		// Because this delegates to copyEntity, clone also returns null when copying fails.
		return copyEntity();
	}

	/**
	 * 获取本对象的深度拷贝（优先使用）
	 */
	public T copyEntity() {
		ByteArrayOutputStream byteArrayOutputStream = null;
		ObjectOutputStream outputStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			outputStream = new ObjectOutputStream(byteArrayOutputStream);
			outputStream.writeObject(this); // 将当前对象写入内存

			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					byteArrayOutputStream.toByteArray());
			ObjectInputStream inputStream = new ObjectInputStream(byteArrayInputStream);
			// The cast is unchecked, so if T is not this object's type, the error appears at the
			// caller's assignment. Any non-serializable field reachable from this object makes
			// writeObject throw, and the method then returns null.
			T entityCopy = (T)inputStream.readObject(); // 从内存中读取并重新实例化一个对象
			return entityCopy;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (byteArrayOutputStream != null)
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (outputStream != null)
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

}
