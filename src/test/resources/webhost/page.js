/* The page the web host shows in tests: a window, a document with head and body, and the
   calls a page's script makes through WebViewJavascriptBridge. */
var window = this;
function Node(tag) { this.tagName = tag; this.children = []; this.style = {}; this.attrs = {}; }
Node.prototype.appendChild = function (c) { this.children.push(c); return c; };
Node.prototype.setAttribute = function (k, v) { this.attrs[k] = v; };
var events = [];
var replies = [];
var document = {
    head: new Node('head'), body: new Node('body'), documentElement: { innerHTML: '' },
    getElementsByTagName: function (t) { return t == 'head' ? [this.head] : []; },
    createElement: function (t) { return new Node(t); },
    createTextNode: function (t) { return { text: t }; },
    getElementById: function (id) {
        for (var i = 0; i < this.body.children.length; i++) {
            if (this.body.children[i].id == id) { return this.body.children[i]; }
        }
        return null;
    },
    createEvent: function () { return { initEvent: function (n) { this.type = n; } }; },
    dispatchEvent: function (e) { events.push(e.type + (e.data == null ? '' : ':' + e.data)); }
};
function call(name, data) {
    WebViewJavascriptBridge.callHandler(name, data, function (r) { replies.push(r); });
}
