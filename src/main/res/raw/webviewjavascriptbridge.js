/* The page side of WebViewJavascriptBridge. The app injects it on every page finish, so it
   defines itself only once per page. */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;
    var defaultHandler = null;

    /* A string goes to the app as that string, an object as its JSON text. */
    function toData(data) {
        if (data === undefined || data === null) {
            return null;
        }
        if (typeof data === 'string') {
            return data;
        }
        return JSON.stringify(data);
    }

    /* Every call gets a callback id, so a handler that always answers has someone to answer;
       an answer to a call made without a callback is dropped here. */
    function doSend(handlerName, data, responseCallback) {
        var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
        responseCallbacks[callbackId] = responseCallback || null;
        _WebViewJavascriptBridge._handleMessageFromJs(toData(data), null, null, callbackId,
            handlerName === undefined ? null : handlerName);
    }

    function callHandler(handlerName, data, responseCallback) {
        if (typeof data === 'function') {
            responseCallback = data;
            data = null;
        }
        doSend(handlerName, data, responseCallback);
    }

    function send(data, responseCallback) {
        doSend(null, data, responseCallback);
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    function init(messageHandler) {
        defaultHandler = messageHandler;
    }

    /* messageJSON: {"responseId":..., "responseData":...}, the answer to a call. */
    function _handleMessageFromJava(messageJSON) {
        var message = JSON.parse(messageJSON);
        if (message.responseId) {
            var responseCallback = responseCallbacks[message.responseId];
            delete responseCallbacks[message.responseId];
            if (responseCallback) {
                responseCallback(message.responseData);
            }
            return;
        }
        var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;
        if (handler) {
            handler(message.data, function (responseData) {
                if (message.callbackId) {
                    _WebViewJavascriptBridge._handleMessageFromJs(toData(responseData),
                        message.callbackId, toData(responseData), null, null);
                }
            });
        }
    }

    /* UI events from the app (NetWorkExceptionNotify, NetWorkLinkedNotify, onActivityResultReady,
       dispatchUIEventHandler's names): the handler registered under the name gets the data, and
       the document gets an event of that name carrying it as event.data. */
    function dispatchUIEventFromJava(eventName, eventData) {
        var handler = messageHandlers[eventName];
        if (handler) {
            handler(eventData);
        }
        fireEvent(eventName, eventData);
    }

    function fireEvent(name, data) {
        if (typeof document === 'undefined' || !document.createEvent) {
            return;
        }
        var event = document.createEvent('Events');
        event.initEvent(name, false, false);
        event.data = data;
        document.dispatchEvent(event);
    }

    window.WebViewJavascriptBridge = {
        init: init,
        send: send,
        callHandler: callHandler,
        registerHandler: registerHandler,
        _handleMessageFromJava: _handleMessageFromJava,
        dispatchUIEventFromJava: dispatchUIEventFromJava
    };

    fireEvent('WebViewJavascriptBridgeReady', null);
})();
