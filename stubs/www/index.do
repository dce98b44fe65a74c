<!DOCTYPE html>
<!-- Stand-in portal main page: served by standin.StandInServers; calls the app's JavaScript bridge (WebBridge)
     and defines the callbacks the app calls back. -->
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>Portal</title>
<script>
function show(id, text) { document.getElementById(id).textContent = text; }
function bridge(ucid, param) { show('out', WebBridge.handleBridgeCall(ucid, JSON.stringify(param || {}))); }
function saved(result) { show('out', 'settings saved: ' + result); }
function scanned(value) { show('out', 'scanned: ' + value); }
function image(b64, name, token, size) { show('out', 'image ' + name + ' (' + size + ')'); }
function signLogin(code, msg) { show('out', 'login signature ' + code + ': ' + msg); }
function eldelorVidCert(code, msg, encSymm) { show('out', 'identity signature ' + code + ': ' + msg); }
function nativeWindowClose() { show('out', 'home'); }
</script>
</head>
<body>
<h1>Portal</h1>
<p><button onclick="bridge('selectAlarmList')">Alarms</button>
   <button onclick="WebBridge.saveSettingsAndNotify(JSON.stringify({agree: 'Y'}), 'saved')">Agree to the terms</button></p>
<p><button onclick="WebBridge.launchLoginSign()">Certificate login</button>
   <button onclick="WebBridge.launchJuminSign(prompt('Resident number'))">Identity signature</button>
   <button onclick="WebBridge.manageCertificates()">Certificates</button></p>
<p><button onclick="WebBridge.launchScanner('scanned')">Scan a code</button>
   <button onclick="WebBridge.takePicture('image')">Take a photo</button>
   <button onclick="WebBridge.selectImage('image')">Choose an image</button>
   <button onclick="WebBridge.selectReceiptImages('image')">Upload receipts</button></p>
<p><button onclick="WebBridge.callPhone('1644-2000')">Call the help desk</button>
   <input type="file" accept="image/*"> <a href="/portalMobile/version.json" download>Download</a></p>
<p><button onclick="WebBridge.confirmExit()">Exit</button></p>
<pre id="out"></pre>
</body>
</html>
