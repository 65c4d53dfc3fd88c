/*
 * Lists failure kinds for socket, HTTP, file, database and task operations, each tied to an int
 * code that getCodeValue returns and getExceptionCode maps back to a constant. The codes run from
 * 0 to 45 with no repeats. Declaration order differs from numeric order only at
 * fileCancelBeforeUploadCode.
 */
package cn.com.obretec.smartedu.aiclass.manager.project.socket.error;

public enum ExceptionCode {
	defaultExceptionCode(0), 								// 默认异常；
	objectNullCode(1),										// 参数对象为空异常；
	databaseNullCode(2), 									// 数据库空异常；
	initFileCode(3), 										// 配置文件异常；
	logExceptionCode(4), 									// 日志异常；
	urlExceptionCode(5),									// url链接异常；
	unsupportedEncodingCode(6), 							// 字符编码异常；
	httpObjectNullCode(7), 									// 返回参数异常
	clientProtocolCode(8), 									// http协议异常；
	httpIOExceptionCode(9), 								// http连接I/O异常；
	connectionPoolTimeoutCode(10),							// 获取链接超时异常；
	connectTimeout(11), 									// 连接超时异常；
	socketTimeout(12), 										//socket连接超时
	taskPauseCode(13), 										// 任务暂停；
	taskCancelCode(14),										// 任务取消；
	httpGetInputStreamErrorCode(15),						// HTTP获取输入流异常；
	httpFileLengthErrorCode(16), 							// HTTP获取下载文件大小出错异常；
	httpRequestParamsErrorCode(17),							// HTTP请求参数错误；
	httpDefaultErrorCode(18), 								// HTTP默认异常；
	jsonParseExceptionCode(19),								//JSON解析失败异常
	ioExceptionCode(20),									//IO异常
	sdCardStatusErrorCode(21),								//SD卡状态异常
	fieldIsNullExceptionCode(22),							//任务对象中, 某个字段为空异常
	fileNotPassFilterCode(23),								//文件不通过文件过滤器检查
	filePassFilterCode(24),									//文件通过文件过滤器检查
	fileSizeExceedMaxSizeCode(25),							//文件超过存储最大限制
	fileIsDownloadingCode(26),								//试图重复下载文件
	/**
	 * Carries 45, out of sequence with its neighbours; the codes after it continue from 26 with
	 * 27.
	 */
	fileCancelBeforeUploadCode(45),							//试图取消不存在,或已上传完毕的文件
	fileHasUploadedCode(27),								//文件已经上传过,已经上传完成
	fileIsUploadingCode(28),								//文件正在上传
	fileUploadFailedCode(29),								//文件上传失败
	fileSizeExceedSdcardSizeCode(30),						//文件大小超过SD卡限制异常
	sameDownloadFilePathCode(31),							//设置重复下载路径的异常
	httpHttpHostConnectExceptionCode(32),					//webservice连接失败异常
	socketExceptionCode(33),								//socket连接失败或socket未连接
	paramsErrorCode(34),									//参数赋值错误
	httpNoHttpResponseExceptionCode(35), 					// 服务器没有响应
	databaeseIsCloseCode(36),								// 数据库关闭
	methodParameterIsNull(37), 								// 方法参数输入为空异常；
	methodParameterIllegal(38), 							// 方法参数为非法异常；
	socketErrorCode(39), 									// socket发生异常；
	socketCancelErrorCode(40), 								// socket被取消；
	socketDataAnalyzeErrorCode(41), 						// socket下载,数据解析异常；
	socketDataSendErrorCode(42), 							// socket下载,数据发送异常；
	socketConnectErrorCode(43), 							// socket下载,创建连接异常；
	socketAlreadyConnectedCode(44);							// socket被进程占用时异常;
	
	private int codeValue;

	ExceptionCode(int codeValue) {
		this.codeValue = codeValue;
	}

	/**
	 * Scans in declaration order and returns the first constant whose current code matches, or
	 * null when none does; e.g. 45 gives fileCancelBeforeUploadCode and 46 gives null. The result
	 * reflects any change made through setCodeValue.
	 */
	public static ExceptionCode getExceptionCode(int codeValue) {
		for (ExceptionCode exceptionCode : ExceptionCode.values()) {
			if (exceptionCode.getCodeValue() == (codeValue)) {
				return exceptionCode;
			}
		}
		return null;
	}

	public int getCodeValue() {
		return codeValue;
	}

	/**
	 * Enum constants are single shared instances, so a change here is seen by every user of the
	 * constant and by getExceptionCode for the rest of the process.
	 */
	public void setCodeValue(int codeValue) {
		this.codeValue = codeValue;
	}

}
