package com.dalrolio

/// 返回值定义
const val SAR_OK = 0x00000000//成功
const val SAR_FAIL = 0x0A000001//失败
const val SAR_UNKNOWNER = 0x0A000002//异常错误
const val SAR_NOSUPPORTYETERR = 0x0A000003//不支持的服务
const val SAR_FILEERR = 0x0A000004//文件操作错误
const val SAR_INVALIDHANDLEERR = 0x0A000005//无效的句柄
const val SAR_INVALIDPARAMERR = 0x0A000006//无效的参数
const val SAR_READFILEERR = 0x0A000007//读文件错误
const val SAR_WRITEFILEERR = 0x0A000008//写文件错误
const val SAR_NAMELENERR = 0x0A000009//名称长度错误
const val SAR_KEYUSAGEERR = 0x0A00000A//密钥用途错误
const val SAR_MODULUSLENERR = 0x0A00000B//模的长度错误
const val SAR_NOTINITIALIZEERR = 0x0A00000C//未初始化
const val SAR_OBJERR = 0x0A00000D//对象错误
const val SAR_MEMORYERR = 0x0A00000E//内存错误
const val SAR_TIMEOUTERR = 0x0A00000F//超时
const val SAR_INDATALENERR = 0x0A000010//输入数据长度错误
const val SAR_INDATAERR = 0x0A000011//输入数据错误
const val SAR_GENRANDERR = 0x0A000012//生成随机数错误
const val SAR_HASHOBJERR = 0x0A000013//HASH对象错误
const val SAR_HASHERR = 0x0A000014//HASH运算错误
const val SAR_GENRSAKEYERR = 0x0A000015//产生RSA密钥错误
const val SAR_RSAMODULUSLENERR = 0x0A000016//RSA密钥模长错误
const val SAR_CSPIMPRTPUBKEYERR = 0x0A000017//CSP服务导入公钥错误
const val SAR_RSAENCERR = 0x0A000018//RSA加密错误
const val SAR_RSADECERR = 0x0A000019//RSA解密错误
const val SAR_HASHNOTEQUALERR = 0x0A00001A//HASH值不相等
const val SAR_KEYNOTFOUNTERR = 0x0A00001B//密钥未发现
const val SAR_CERTNOTFOUNTERR = 0x0A00001C//证书未发现
const val SAR_NOTEXPORTERR = 0x0A00001D//对象未导出
const val SAR_DECRYPTPADERR = 0x0A00001E//解密时做补丁错误
const val SAR_MACLENERR = 0x0A00001F//MAC长度错误
const val SAR_BUFFER_TOO_SMALL = 0x0A000020//缓冲区不足
const val SAR_KEYINFOTYPRERR = 0x0A000021//密钥类型错误
const val SAR_NOT_EVENTERR = 0x0A000022//无事件错误
const val SAR_DEVICE_REMOVED = 0x0A000023//设备已移除
const val SAR_PIN_INCORRECT = 0x0A000024//PIN错误
const val SAR_PIN_LOCKED = 0x0A000025//PIN锁死
const val SAR_PIN_INVALID = 0x0A000026//PIN无效
const val SAR_PIN_LEN_RANGE = 0x0A000027//PIN长度错误
const val SAR_USER_ALREADY_LOGGED_IN = 0x0A000028//用户已经登录
const val SAR_USER_PIN_NOT_INITIALIZED = 0x0A000029//没有初始化用户口令
const val SAR_USER_TYPE_INVALID = 0x0A00002A//用户类型错误
const val SAR_APPLICATION_NAME_INVALID = 0x0A00002B//应用名称无效
const val SAR_APPLICATION_EXISTS = 0x0A00002C//应用已经存在
const val SAR_USER_NOT_LOGGED_IN = 0x0A00002D//用户没有登录
const val SAR_APPLICATION_NOT_EXISTS = 0x0A00002E//应用不存在
const val SAR_FILE_ALREADY_EXIST = 0x0A00002F//文件已经存在
const val SAR_NO_ROOM = 0x0A000030//空间不足
const val SAR_FILE_NOT_EXIST = 0x0A000031//文件不存在
const val SAR_REACH_MAX_CONTAINER_COUNT = 0x0A000032//已到达此应用最大容器数
const val SAR_NOCREATEFILE_RIGHT = 0x0A000033//没有创建文件权限
const val SAR_DEV_NOT_FOUND = 0x0A000034//未找到设备错误
/**
 * These codes start at 0x0A000BBB, well above the sequential SAR range, so the two sets cannot
 * overlap.
 */
const val ERR_PARAM_USN_ERROR = 0x0A000BBB//USN参数错误，错误内容需记录
const val ERR_PARAM_DYNAMIC_CODE_ERROR = 0x0A000BBC//DYNAMIC-CODE参数错误，错误内容需记录
const val ERR_GEN_NOW_PASSWD_FAILED = 0x0A000BBD//生成当前密码失败，错误内容需记录
const val ERR_GET_STATIC_CODE_FAILED = 0x0A000BBE//获取静态码失败，错误内容需记录
const val ERR_UNLOCK_ACTION_NOT_EQUAL_CURACTION = 0x0A000BBF//非严格模式下，UNLOCK-ACTION与当前真实动作不符，错误内容需记录
const val ERR_VERIFY_PACKAGE_FAILED = 0x0A000BC0//验证升级包失败，错误内容需记录

/// 常量定义
const val TRUE = 0x00000001     //TRUE
const val FALSE = 0x00000000     //FALSE

/**
 * Passed as ulPINType to the PIN calls.
 */
const val ADMIN_TYPE = 0x00000000 //管理员类型
const val USER_TYPE = 0x00000001 //普通用户类型

//密码算法标识码
const val SGD_SM1_ECB = 0x00000101  //SM1算法ECB加密模式
const val SGD_SM1_CBC = 0x00000102  //SM1算法CBC加密模式
const val SGD_SM1_CFB = 0x00000104  //SM1算法CFB加密模式
const val SGD_SM1_OFB = 0x00000108  //SM1算法OFB加密模式
const val SGD_SM1_MAC = 0x00000110  //SM1算法MAC运算
const val SGD_SSF33_ECB = 0x00000201  //SSF33算法ECB加密模式
const val SGD_SSF33_CBC = 0x00000202  //SSF33算法CBC加密模式
const val SGD_SSF33_CFB = 0x00000204  //SSF33算法CFB加密模式
const val SGD_SSF33_OFB = 0x00000208  //SSF33算法OFB加密模式
const val SGD_SSF33_MAC = 0x00000210  //SSF33算法MAC运算
const val SGD_SM4_ECB = 0x00000401  //SM4算法ECB加密模式
const val SGD_SM4_CBC = 0x00000402  //SM4算法CBC加密模式
const val SGD_SM4_CFB = 0x00000404  //SM4算法CFB加密模式
const val SGD_SM4_OFB = 0x00000408  //SM4算法OFB加密模式
const val SGD_SM4_MAC = 0x00000410  //SM4算法MAC运算
const val SGD_ZUC_EEA3 = 0x00000801 // ZUC算法加密运算
const val SGD_ZUC_EIA3 = 0x00000802 // ZUC算法MAC运算
/**
 * The literal is above Int.MAX_VALUE, so it starts as a Long. toInt() keeps the low 32 bits, so
 * 0x80000101 becomes -2147483391, which is the same bit pattern as the unsigned ID.
 */
const val SGD_3DES_ECB = 0x80000101.toInt()  //3DES算法ECB加密模式
const val SGD_3DES_CBC = 0x80000102.toInt()  //3DES算法CBC加密模式
const val SGD_3DES24_ECB = 0x80000201.toInt()  //3DES算法ECB加密模式（24字节密钥加密）
const val SGD_3DES24_CBC = 0x80000202.toInt()  //3DES算法CBC加密模式（24字节密钥加密）
const val SGD_AES_ECB = 0x80000401.toInt()  //AES算法ECB加密模式
const val SGD_AES_CBC = 0x80000402.toInt()  //AES算法CBC加密模式

const val SGD_RSA =  0x00010000 //RSA算法
const val SGD_SM2 =  0x00020100 //SM2椭圆曲线签名算法
const val SGD_SM2_1= 0x00020200 //SM2椭圆曲线密钥交换协议
const val SGD_SM2_2= 0x00020400 //SM2椭圆曲线加密算法
const val SGD_SM2_3= 0x00020800 //SM2椭圆曲线签名算法

/**
 * Hash IDs reuse small values such as 0x1, which is also TRUE and USER_TYPE, so an ID only has
 * meaning through the parameter it is passed in.
 */
const val SGD_SM3  = 0x00000001 // SM3密码杂凑算法
const val SGD_SHA1   =  0x00000002  //SHA1密码杂凑算法
const val SGD_SHA256 =  0x00000004  //SHA256密码杂凑算法
/**
 * Signature IDs combine a key algorithm with a hash by OR: SGD_RSA 0x00010000 | SGD_SM3 0x1 =
 * 0x00010001.
 */
const val SGD_SM3_RSA =  	0x00010001//	基于SM3和RSA的签名算法
const val SGD_SHA1_RSA  =  0x00010002 //	基于SHA-1和RSA的签名算法
const val SGD_SHA256_RSA = 0x00010004 // 基于SHA-256和RSA的签名算法
/**
 * SGD_SM2 0x00020100 | SGD_SM3 0x1 = 0x00020101.
 */
const val SGD_SM3_SM2  = 0x00020101 //基于SM3和SM2的签名算法


//安全状态
const val SECURE_NEVER_ACCOUNT   = 0x00000000  //不允许
const val SECURE_ADM_ACCOUNT   = 0x00000001  //管理员权限
const val SECURE_USER_ACCOUNT   = 0x00000010  //用户权限
/**
 * 0xFF sets both the 0x01 admin bit and the 0x10 user bit.
 */
const val SECURE_ANYONE_ACCOUNT = 0x000000FF  //任何权限

//设备状态
const val DEV_ABSENT_STATE = 0x00000000  //设备不存在
const val DEV_PRESENT_STATE = 0x00000001  //设备存在
const val DEV_UNKNOW_STATE = 0x00000002  //设备状态未知

//密钥长度上限
const val MAX_RSA_MODULUS_LEN = 256
const val MAX_RSA_EXPONENT_LEN = 4

/**
 * These limits are in bits, so 512 bits is 64 bytes per value.
 */
const val ECC_MAX_XCOORDINATE_BITS_LEN = 512
const val ECC_MAX_YCOORDINATE_BITS_LEN = 512
const val ECC_MAX_MODULUS_BITS_LEN = 512

const val MAX_IV_LEN = 32
