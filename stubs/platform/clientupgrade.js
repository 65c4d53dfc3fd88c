PadGatewayUrl=http://${host}/
IsNeedAuth=1
AndroidVersion=1.0.0
PadApkUrl=files/apk/aiclass.apk
PadUpgradeForce=0
FEUIVersion=1.0.0
