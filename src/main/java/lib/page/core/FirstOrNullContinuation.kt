package lib.page.core
