// MRAID 3.0 for the SDK's ad web view: the page side of window.jsBridge (ad.mraid.MraidBridge).
// Native code pushes state with the mraid.set*/on* functions (app.mraid2.JsExecutor).
(function () {
  var bridge = window.jsBridge;
  var listeners = {};
  var state = 'loading';
  var viewable = false;
  var screenSize = null, maxSize = null, currentPosition = null, defaultPosition = null;
  var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
  var resizeProperties;
  var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };

  function fire(event, args) {
    var list = (listeners[event] || []).slice();
    for (var i = 0; i < list.length; i++) {
      try {
        list[i].apply(null, args || []);
      } catch (e) {
        bridge.javaScriptCallback(event, 'listener', String(e));
      }
    }
  }

  function parse(json) {
    return json ? JSON.parse(json) : null;
  }

  var mraid = {
    allSupports: {},

    // --- creative API ---
    getVersion: function () { return '3.0'; },
    addEventListener: function (event, listener) {
      (listeners[event] = listeners[event] || []).push(listener);
    },
    removeEventListener: function (event, listener) {
      var list = listeners[event] || [];
      listeners[event] = listener ? list.filter(function (l) { return l !== listener; }) : [];
    },
    getState: function () { return state; },
    isViewable: function () { return viewable; },
    getPlacementType: function () { return bridge.getPlacementType(); },
    open: function (url) { bridge.open(url); },
    close: function () { bridge.close(); },
    unload: function () { bridge.unload(); },
    expand: function (url) {
      if (url) bridge.expand(url); else bridge.expand();
    },
    resize: function () { bridge.resize(); },
    playVideo: function (url) { bridge.playVideo(url); },
    storePicture: function (url) { bridge.storePicture(url); },
    createCalendarEvent: function (event) { bridge.createCalendarEvent(JSON.stringify(event)); },
    supports: function (feature) {
      return feature in mraid.allSupports ? mraid.allSupports[feature] : bridge.supports(feature);
    },
    useCustomClose: function (value) {
      expandProperties.useCustomClose = !!value;
      bridge.shouldUseCustomClose(String(!!value));
    },
    getExpandProperties: function () { return expandProperties; },
    setExpandProperties: function (props) {
      for (var k in props) expandProperties[k] = props[k];
    },
    getResizeProperties: function () { return resizeProperties; },
    setResizeProperties: function (props) { resizeProperties = props; },
    getOrientationProperties: function () { return orientationProperties; },
    setOrientationProperties: function (props) {
      for (var k in props) orientationProperties[k] = props[k];
      bridge.onOrientationPropertiesChanged(JSON.stringify(orientationProperties));
    },
    getMaxSize: function () { return maxSize || parse(bridge.getMaxSize()); },
    getScreenSize: function () { return screenSize || parse(bridge.getScreenSize()); },
    getCurrentPosition: function () { return currentPosition || parse(bridge.getCurrentPosition()); },
    getDefaultPosition: function () { return defaultPosition || parse(bridge.getDefaultPosition()); },
    getCurrentAppOrientation: function () { return parse(bridge.getCurrentAppOrientation()); },
    getLocation: function () { return parse(bridge.getLocation()); },

    // --- called by native code ---
    nativeCallComplete: function () {},
    setScreenSize: function (w, h) { screenSize = { width: w, height: h }; },
    setMaxSize: function (w, h) { maxSize = { width: w, height: h }; },
    setCurrentPosition: function (x, y, w, h) { currentPosition = { x: x, y: y, width: w, height: h }; },
    setDefaultPosition: function (x, y, w, h) { defaultPosition = { x: x, y: y, width: w, height: h }; },
    onSizeChange: function (w, h) { fire('sizeChange', [w, h]); },
    onStateChange: function (s) {
      state = s;
      fire('stateChange', [s]);
    },
    onError: function (message, action) { fire('error', [message, action]); },
    onAudioVolumeChange: function (volume) { fire('audioVolumeChange', [volume]); },
    onExposureChange: function (json) {
      var e = JSON.parse(json);
      fire('exposureChange', [e.exposedPercentage, e.visibleRectangle, e.occlusionRectangles || null]);
    },
    onViewableChange: function (value) {
      viewable = value;
      fire('viewableChange', [value]);
    },
    onReady: function () { fire('ready'); },
    onReadyExpanded: function () { fire('ready'); }
  };

  window.mraid = mraid;
})();
