package com.lornerel.tv.ui.settings
