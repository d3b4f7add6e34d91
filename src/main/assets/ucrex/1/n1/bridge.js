// 页面与本地接口 UCSdkBridge 之间的桥
(function () {
	var destroySubscribers = [];
	var modules = {
		'bridge/channel': {
			onDestroy: {
				subscribe: function (fn) {
					destroySubscribers.push(fn);
				},
				fire: function () {
					for (var i = 0; i < destroySubscribers.length; i++) {
						destroySubscribers[i]();
					}
				}
			}
		}
	};
	window.bridge = {
		// 在 document 上派发名为 name 的事件，data 的属性复制到事件上
		fireDocumentEvent: function (name, data) {
			var ev = document.createEvent('Events');
			ev.initEvent(name, false, false);
			for (var k in data) {
				ev[k] = data[k];
			}
			document.dispatchEvent(ev);
		},
		require: function (name) {
			return modules[name];
		},
		// 调用本地方法，返回解析后的 JSON 结果
		call: function (method) {
			var n = window.UCSdkBridge;
			return JSON.parse(n[method].apply(n, Array.prototype.slice.call(arguments, 1)));
		}
	};
	// 每 200 毫秒取一次本地排队的脚本并执行
	setInterval(function () {
		var js = UCSdkBridge.poll();
		if (js) {
			eval(js);
		}
	}, 200);
})();
