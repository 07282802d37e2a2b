/*
 * Stand-in for the application's page side: the few `isc` objects that SmartClientWebDriver,
 * ByScLocator and ScActions call, working on the plain DOM of stubs/index.html. It is not the
 * real framework; it knows the widgets of that page and nothing more.
 *
 * Locators: //Type[ID="x"] is the element with id x whose data-type is Type; each further part
 * narrows it: item[name=n] (the element named n), body (the grid's tbody), row[N] and col[M]
 * (a row and cell, counted from 0), edge[S] (the widget itself; the driver works out the edge).
 */
var isc = {
    EH: {lastTarget: null},
    Log: {
        FATAL: 1, ERROR: 2, WARN: 3, INFO: 4, DEBUG: 5,
        1: 1, 2: 2, 3: 3, 4: 4, 5: 5,
        priorities: {},
        setPriority: function (category, level) {
            this.priorities[category] = level;
        }
    },
    logWarn: function (message) {
        console.warn(message);
    },
    showConsole: function () {
        document.getElementById("console").hidden = false;
    }
};

isc.AutoTest = {
    methodsApplied: true,
    serverLogMode: null,
    serverLogs: [],
    pendingFetches: 0,

    getElement: function (locator) {
        var match = /^\/\/(\w+)\[ID=['"]?(\w+)['"]?\](.*)$/.exec(locator);
        if (!match) return null;
        var element = document.getElementById(match[2]);
        if (!element || element.getAttribute("data-type") != match[1]) return null;
        var parts = match[3].split("/");
        for (var i = 1; element && i < parts.length; i++) {
            var part = /^(\w+)(?:\[(\w+)(?:=['"]?([^'"\]]*)['"]?)?\])?$/.exec(parts[i]);
            if (!part) return null;
            if (part[1] == "body") element = element.tBodies[0] || null;
            else if (part[1] == "row") element = element.rows[part[2]] || null;
            else if (part[1] == "col") element = element.cells[part[2]] || null;
            else if (part[1] == "item") element = element.querySelector("[name='" + part[3] + "']");
            else if (part[1] != "edge") return null;
        }
        return element;
    },

    getPageCoords: function (locator) {
        var element = this.getElement(locator);
        if (!element) return null;
        var rect = element.getBoundingClientRect();
        return [Math.round(rect.left + window.scrollX + rect.width / 2),
                Math.round(rect.top + window.scrollY + rect.height / 2)];
    },

    locateCanvasFromDOMElement: function (element) {
        while (element && !element.getAttribute("data-type")) element = element.parentElement;
        if (!element) return null;
        if (!element.iscCanvas) {
            element.iscCanvas = {
                element: element,
                edgeMarginSize: 6,
                setFocus: function (focus) {
                    if (focus) element.focus(); else element.blur();
                },
                getTopLevelCanvas: function () {
                    var top = this, parent;
                    while ((parent = isc.AutoTest.locateCanvasFromDOMElement(top.element.parentElement))) top = parent;
                    return top;
                },
                getClipHandle: function () {
                    return element;
                },
                getVisibleWidth: function () {
                    return element.offsetWidth;
                },
                getVisibleHeight: function () {
                    return element.offsetHeight;
                }
            };
        }
        return element.iscCanvas;
    },

    isVisible: function (element) {
        return !!element && element.getClientRects().length > 0
            && getComputedStyle(element).visibility != "hidden";
    },

    isElementClickable: function (element) {
        return this.isVisible(element) && !element.disabled;
    },

    isElementReadyForKeyPresses: function (element) {
        return this.isElementClickable(element) && element.tabIndex >= 0;
    },

    isGridDone: function (element) {
        var canvas = this.locateCanvasFromDOMElement(element);
        return !!canvas && !canvas.element.fetching && canvas.element.tBodies.length > 0;
    },

    isSystemDone: function () {
        return this.pendingFetches == 0;
    },

    getValue: function (locator) {
        var element = this.getElement(locator);
        if (!element) return null;
        if (element.type == "checkbox") return element.checked;
        if (element.hasAttribute("data-value")) return JSON.parse(element.getAttribute("data-value"));
        return element.value === undefined ? null : element.value;
    },

    getTableCellValue: function (element, row, col) {
        var body = element.tBodies ? element.tBodies[0] : element;
        var cell = body && body.rows[row] && body.rows[row].cells[col];
        return cell ? cell.textContent : null;
    },

    getHoverText: function () {
        var hover = document.getElementById("hover");
        return hover && !hover.hidden ? hover.textContent : null;
    },

    setServerLogMode: function (mode) {
        this.serverLogMode = mode;
    },

    getServerLogs: function () {
        return this.serverLogs;
    },

    /** Fetches from the server, as the page's data sources do, logging the request in the server log mode. */
    fetch: function (url) {
        if (this.serverLogMode != null) this.serverLogs.push("[" + this.serverLogMode + "] fetch " + url);
        var autoTest = this;
        this.pendingFetches++;
        return fetch(url).then(function (response) {
            return response.json();
        }).finally(function () {
            autoTest.pendingFetches--;
        });
    }
};
