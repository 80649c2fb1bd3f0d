package lib.page.core

class AdStartEvent
