/* Page bootstrap, injected before the bridge on every page finish (appName, appVersion, deviceId,
   statusTint, titleColor and statusBarHeight are set just before it). */
(function () {
    if (window.setStatusBarTint) {
        return;
    }
    /* The app calls this with the page's titleBar-background colour: it becomes statusTint and
       the colour of a strip as high as the status bar at the top of the page. */
    window.setStatusBarTint = function (color) {
        window.statusTint = color;
        if (typeof document === 'undefined' || !document.body) {
            return;
        }
        var strip = document.getElementById('__statusBarTint');
        if (!strip) {
            strip = document.createElement('div');
            strip.id = '__statusBarTint';
            strip.style.position = 'fixed';
            strip.style.left = '0';
            strip.style.top = '0';
            strip.style.right = '0';
            strip.style.zIndex = '9999';
            document.body.appendChild(strip);
        }
        strip.style.height = (window.statusBarHeight || 0) + 'px';
        strip.style.backgroundColor = color;
    };
})();
