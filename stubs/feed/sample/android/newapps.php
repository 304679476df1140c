[
  {"name": "Prayer Times", "icon": "app1.png", "url": "market://details?id=sample.prayer.times"},
  {"name": "Quran Reader", "icon": "app2.png", "url": "market://details?id=sample.quran.reader"}
]
