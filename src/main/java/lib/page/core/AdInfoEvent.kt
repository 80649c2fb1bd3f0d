package lib.page.core

class AdInfoEvent
